/*
 * Works as a helper screen with no layout of its own: it starts the camera or the gallery picker,
 * depending on the REQUEST extra, and hands the outcome back to the caller. A camera photo is
 * written to a Uri from FileUtil, then downscaled and re-saved as JPEG in the same file on an
 * AsyncTask, and that Uri is returned. A gallery pick has its content Uri swapped for a file path
 * when one can be found. The static takePhoto and getPhoto methods build the launching Intent and
 * set REQUEST.
 */
package com.miretro.pjs.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miretro.pjs.R;
import com.miretro.pjs.base.BaseActivity;
import com.miretro.pjs.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * <p/>
 * 获取图片
 */

public class ImageActivity extends BaseActivity {

    public static final int ERROR = 404;
    /**
     * Extra key holding one of the two request ids. It is read in onCreate to choose the launch
     * and again in onActivityResult to choose how to handle the result.
     */
    public static final String REQUEST = "request";

    private ContentResolver mContentResolver;

    /**
     * Set by takePhoto, kept across recreation by onSaveInstanceState, and used by CompTask as the
     * result sent back to the caller.
     */
    private Uri photoUri;

    /**
     * Starts the camera or the gallery picker from the REQUEST extra. Any other value, including
     * the default 0, launches nothing. A screen recreated while the camera or the picker is open
     * launches nothing again and takes back the photo's Uri.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept in a field so that comp can open streams from the background task.
        mContentResolver = getContentResolver();
        if (savedInstanceState != null)
            photoUri = savedInstanceState.getParcelable("photoUri");
        else switch (getIntent().getIntExtra(REQUEST, 0)) {
            case R.id.rc_image_realtime:
                takePhoto();
                break;
            case R.id.rc_image_local:
                getPhoto();
                break;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a screen recreated while the camera is open would lose the file the photo
        // is written to.
        outState.putParcelable("photoUri", photoUri);
    }

    private void takePhoto() {
        photoUri = FileUtil.createPhotoPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to photoUri, which is why the camera
        // branch below uses photoUri rather than the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, R.id.rc_image_realtime);
    }

    private void getPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, R.id.rc_image_local);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The branch is chosen from the launching Intent's extra, not from requestCode;
            // takePhoto and getPhoto pass the same id as both.
            switch (getIntent().getIntExtra(REQUEST, 0)) {
                case R.id.rc_image_realtime:
                    // Returns without calling setResult or finish; CompTask does both once
                    // compression ends.
                    new CompTask().execute(photoUri);
                    return;
                case R.id.rc_image_local:
                    Uri selectedImage = data.getData();
                    // Swaps the picked content Uri for the file path in the DATA column. If the
                    // query returns no cursor, no row or no path, the original Uri goes back
                    // unchanged.
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    if (c != null) {
                        boolean found = c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        String picturePath = found ? c.getString(columnIndex) : null;
                        c.close();
                        if (picturePath != null)
                            data.setData(Uri.parse(picturePath));
                    }
                    break;
            }
        }
        // A cancelled or failed result is passed on as it came. A gallery result carries the
        // possibly rewritten data.
        setResult(resultCode, data);
        finish();
    }

    private void comp(Uri uri) {
        try {
            InputStream in = mContentResolver.openInputStream(uri);
            BitmapFactory.Options oldOps = new BitmapFactory.Options();
            // The first pass reads only the image size. The stream is then closed and reopened
            // below, because this pass has used it up.
            oldOps.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, oldOps);
            in.close();
            int w = oldOps.outWidth;
            int h = oldOps.outHeight;
            int be;
            float ww, hh;
            // The target box is 1280x720 for landscape images and 720x1280 for all others, square
            // ones included.
            if (w > h) {
                ww = 1280;
                hh = 720;
            } else {
                ww = 720;
                hh = 1280;
            }
            // A 4000x3000 photo has a ratio of 1.33, which is not above 1280/720, so
            // be = 3000/720 = 4.
            if ((float) w / h > ww / hh) {
                be = (int) (w / ww);
            } else {
                be = (int) (h / hh);
            }
            // A result of 0 means the image already fits the box and becomes 1, so no downscaling.
            // Any other value gets one added, so the 4 from the example becomes 5. The decoder
            // rounds inSampleSize down to a power of two.
            if (be <= 0)
                be = 1;
            else
                be += 1;
            BitmapFactory.Options newOps = new BitmapFactory.Options();
            newOps.inSampleSize = be;
            newOps.inJustDecodeBounds = false;
            in = mContentResolver.openInputStream(uri);
            Bitmap bitmap1 = BitmapFactory.decodeStream(in, null, newOps);
            in.close();
            // Treats the Uri's path as a local file and overwrites it with a quality-80 JPEG of
            // the smaller bitmap.
            File f = new File(uri.getPath());
            if (f.exists())
                f.delete();
            FileOutputStream out = new FileOutputStream(f);
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            showToast("图片或照片已损坏");
        }
    }

    /**
     * Starts at quality 90, then tries 80, 70 and so on while the result is larger than 200 KB.
     * For example, a 350 KB result at 90 leads to a retry at 80.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        int options = 80;
        while (baos.toByteArray().length / 1024 > 200) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Runs comp off the main thread, then sets the result and finishes on the main thread in
     * onPostExecute.
     */
    private class CompTask extends AsyncTask<Uri, Uri, Uri> {

        @Override
        protected Uri doInBackground(Uri... params) {
            Uri uri = params[0];
            try {
                comp(uri);
            } catch (Exception e) {
                // A null Uri is the only path that returns RESULT_CANCELED to the caller.
                uri = null;
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            if (result != null) {
                Intent data = new Intent();
                // The returned Intent carries the photoUri field, which is the file comp just
                // rewrote.
                data.setData(photoUri);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /*
     * ###########################################################################
	 * ############## 静态 ###############################################
	 * ###########################################################################
	 */

    public static void takePhoto(Activity activity) {
        // Uses the same id as both the REQUEST extra and the request code, so the caller's
        // onActivityResult receives R.id.rc_image_realtime.
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra(REQUEST, R.id.rc_image_realtime);
        activity.startActivityForResult(intent, R.id.rc_image_realtime);
    }

    /**
     * Same launch, but the caller chooses which request code comes back.
     */
    public static void takePhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra(REQUEST, R.id.rc_image_realtime);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void getPhoto(Activity activity) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra(REQUEST, R.id.rc_image_local);
        // The caller's onActivityResult receives R.id.rc_image_local, and its data holds a
        // file-path Uri when the lookup succeeds.
        activity.startActivityForResult(intent, R.id.rc_image_local);
    }

    public static void getPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra(REQUEST, R.id.rc_image_local);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Left empty because this screen sets up no views; it only forwards to the camera or the
     * picker.
     */
    @Override
    protected void onAfterOnCreate(Bundle savedInstanceState) {
    }
}
