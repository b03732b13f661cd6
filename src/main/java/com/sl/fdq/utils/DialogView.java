/*
 * Shows a bottom popup offering an album pick, a camera capture or cancel, and hands each choice
 * to the host activity through startActivityForResult. The host's onActivityResult must tell the
 * outcomes apart by request code: 1 or 1003 for the album, 1001 for the camera and 4 for the
 * permissions screen. On newer platforms a missing permission sends the user to
 * PermissionsActivity instead, and the chosen action is not resumed afterwards. Every click
 * handler closes the popup.
 */
package com.sl.fdq.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.PermissionsActivity;

import java.io.File;

public class DialogView {
    Activity mContext;
    String showtext;
    String title;
    /**
     * A new window is built on each showPw call, and the click handlers dismiss whichever one was
     * built last.
     */
    PopupWindow pw;
    /**
     * Set by openCamera to the file the camera app should write to. It is not read anywhere in
     * this class.
     */
    private Uri imageUri;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * The key under which the static startActivityForResult passes the permission array.
     */
    private static final String EXTRA_PERMISSIONS =
            "com.quavidex.smartkey.permission.extra_permission";
    /**
     * The album and the camera both check this same set of three permissions.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * The popup is shown at the bottom of the window that holds this view.
     */
    View showAtLocation;

    public DialogView(Activity mContext, View showAtLocation) {
        this.mContext = mContext;
        this.showAtLocation = showAtLocation;
        // This must run before showPw, because both click handlers call mPermissionsChecker.
        init();
    }

    public void showPw() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_photo_popupwindow, null);
        pw = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(false);
        // A non-null background lets a focusable popup be dismissed with the Back key.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.showAtLocation(showAtLocation, Gravity.BOTTOM, 0, 0);
        pw.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        v.findViewById(R.id.lay_Album).setOnClickListener(new OnClickListener() {
            // 选择本地照片
            @Override
            public void onClick(View v) {
                // Below M the album is opened directly with request code 1. From M on, after the
                // permission check, it is opened with 1003, so the host must handle both codes.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                        startPermissionsActivity();

                    } else {
                        selectFromAlbum();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    mContext.startActivityForResult(intent, 1);
                }
                // This runs in every branch, including after the redirect to the permissions
                // screen.
                pw.dismiss();
            }

        });
        v.findViewById(R.id.lay_takephoto).setOnClickListener(new OnClickListener() {
            // 拍照
            @Override
            public void onClick(View v) {
                // Without mounted external storage nothing is launched, and only the popup is
                // closed.
                if (Tools.hasSdcard()) {
                    // Here the permission check starts at KITKAT, while the album branch checks
                    // from M.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        Log.e("rao", "Build.VERSION.SDK_INT >= 21");
                        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                            Log.e("rao", "startPermissionsActivity1");
                            startPermissionsActivity();
                        } else {
                            openCamera();
                        }
                    } else {
                        Log.e("rao", "startPermissionsActivity1");
                        openCamera();
                    }
                }
                pw.dismiss();

            }
        });
        v.findViewById(R.id.lay_cancel).setOnClickListener(new OnClickListener() {
            // 取消
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    private void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1003 marks an album result from M on.
        mContext.startActivityForResult(intent, 1003);
    }

    private void startPermissionsActivity() {
        // Request code 4 is used, with the full permission set.
        PermissionsActivity.startActivityForResult(mContext, 4, PERMISSIONS);
    }

    public static void startActivityForResult(Activity activity,
                                              int requestCode, String... permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permission);
        // This builds the same kind of permission intent, keyed by EXTRA_PERMISSIONS, with no
        // options bundle.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    // 选择照相机
    private void openCamera() {
        // 把文件地址转换成Uri格式
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/edit_headimg.jpg");
        // 如果文件夹不存在，则创建文件夹
        if (!file.getParentFile().exists()) {
            // This creates the temp folder and any missing parents, so the camera app has a place
            // to write the file.
            file.getParentFile().mkdirs();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(mContext, "com.quavidex.smartkey.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }

        Intent intent = new Intent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // This grants the camera app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to this fixed path, replacing any earlier capture.
        // The result comes back with request code 1001.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        mContext.startActivityForResult(intent, 1001);
    }


    private void init() {
        mPermissionsChecker = new PermissionsChecker(mContext);
    }


}
