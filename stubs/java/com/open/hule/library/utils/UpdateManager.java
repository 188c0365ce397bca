// Stand-in for the hule update library's UpdateManager: shows the update dialog on the app's layout; "立即更新" downloads the new version (in the background in silent mode, else through the browser).
package com.open.hule.library.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.open.hule.library.entity.AppUpdate;

public class UpdateManager {

    /**
     * The layout (appUpdate's updateResourceId) holds TextViews tv_update_title, tv_update_version,
     * tv_update_content_title, tv_update_info and the views btn_update_now and btn_update_close.
     */
    public void startUpdate(final Activity activity, final AppUpdate appUpdate) {
        View view = LayoutInflater.from(activity).inflate(appUpdate.getUpdateResourceId(), null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        ((TextView) find(view, "tv_update_title")).setText(appUpdate.getUpdateTitle());
        ((TextView) find(view, "tv_update_version")).setText(appUpdate.getNewVersionCode());
        ((TextView) find(view, "tv_update_content_title")).setText(appUpdate.getUpdateContentTitle());
        ((TextView) find(view, "tv_update_info")).setText(appUpdate.getUpdateInfo());
        find(view, "btn_update_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        find(view, "btn_update_now").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(activity, appUpdate);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static View find(View root, String idName) {
        Context context = root.getContext();
        return root.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
    }

    private static void download(Context context, AppUpdate appUpdate) {
        Uri uri = Uri.parse(appUpdate.getNewVersionUrl());
        if (appUpdate.isSilentMode()) {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(context.getString(appUpdate.getUpdateTitle()));
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            Toast.makeText(context, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
        } else {
            // The url goes to the browser, unlike the update library, which downloads the apk
            // itself with progress and then offers to install it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
