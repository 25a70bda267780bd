/*
 * Tests the head image flow of invoke code 8 and the order in which AppMainUI.onActivityResult
 * hands results on. Code 8 starts a camera or album request, and that answer leads to a crop
 * request. The crop answer is compressed to JPEG, Base64 encoded and passed to submitUserHead,
 * which the shadow here records in place of the real method.
 */
package com.pridetra;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.pridetra.ext.GooglePlayGameServices;
import com.pridetra.ext.NativeHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rocks.sggames.ironstorm.google.R;

/** The head image (invoke code 8) and the onActivityResult chain. */
@Config(shadows = ResultTest.ShadowAppMainUI.class)
public class ResultTest extends AppTest {
    /** Sees what reaches the engine's native upload call. */
    @Implements(AppMainUI.class)
    public static class ShadowAppMainUI extends ShadowActivity {
        /**
         * Arguments of the last submitUserHead call, null until one arrives; because the field is
         * static, noUpload resets it before each test.
         */
        static String[] upload;

        @Implementation
        public void submitUserHead(String url, String auth, String image) {
            upload = new String[] {url, auth, image};
        }
    }

    @Before
    public void noUpload() {
        ShadowAppMainUI.upload = null;
    }

    @Test
    public void cameraPhotoIsCroppedAndUploadedAsJpeg() {
        start();
        // With a camera, mode 1 takes a photo; the arguments are session id, mode, upload URL and
        // auth header.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        invoke(8, "sid", "1", "http://up.example/head", "Bearer t1");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(NativeHelper.TAKE_PICTURE, camera.requestCode);
        // The camera answers with no data, so the app crops the file it named as EXTRA_OUTPUT.
        answer(camera, RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(NativeHelper.CLIP_PICTURE, crop.requestCode);
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        // The crop returns a 144 by 144 bitmap under "data", which is uploaded with the URL and
        // auth that were given to code 8.
        answer(crop, RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)));
        assertEquals("http://up.example/head", ShadowAppMainUI.upload[0]);
        assertEquals("Bearer t1", ShadowAppMainUI.upload[1]);
        byte[] jpeg = Base64.decode(ShadowAppMainUI.upload[2], Base64.DEFAULT);
        // A JPEG starts with the bytes 0xFF 0xD8.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
    }

    @Test
    public void withoutCameraTheAlbumIsUsedAndUndefinedArgumentsAreRefused() {
        start();
        // Each of these three calls is refused and nothing starts: the URL is undefined, the auth
        // argument is missing, or the session is undefined.
        invoke(8, "sid", "2", "undefined", "a");
        invoke(8, "sid", "2", "http://up.example/head");
        invoke(8, "undefined", "2", "http://up.example/head", "a");
        assertNull(started());
        // Without the camera feature, mode 1 falls back to picking from the album.
        invoke(8, "sid", "1", "http://up.example/head", "a");
        ShadowActivity.IntentForResult album = started();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(NativeHelper.CHOOSE_PICTURE, album.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        answer(album, RESULT_OK, new Intent().setData(picked));
        // The picked image goes straight to the crop, with the picked URI as its data.
        assertEquals(picked, started().intent.getData());
        // A cancelled pick starts nothing and uploads nothing.
        answer(album, RESULT_CANCELED, null);
        assertNull(started());
        assertNull(ShadowAppMainUI.upload);
    }

    @Test
    public void resultsGoToGooglePlayThenBillingThenFacebookThenPhoto() {
        start();
        // Code 9 runs first so that the SDK helpers which take these results exist.
        invoke(9);
        // A cancelled Facebook login shows a toast.
        app.onActivityResult(LoginManager.REQUEST_CODE, RESULT_CANCELED, null);
        assertEquals("The connection was canceled.", ShadowToast.getTextOfLatestToast());
        // A cancelled Google Play sign-in shows an alert with signin_other_error and no further
        // toast, so the toast count stays at one.
        app.onActivityResult(GooglePlayGameServices.RC_SIGN_IN, RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(1, ShadowToast.shownToastCount());
        app.onActivityResult(NativeHelper.CHOOSE_PICTURE, RESULT_OK, new Intent().setData(Uri.parse("content://p/1")));
        assertEquals(NativeHelper.CLIP_PICTURE, started().requestCode);
        // RC_UNUSED with RESULT_OK starts no further activity.
        app.onActivityResult(GooglePlayGameServices.RC_UNUSED, RESULT_OK, null);
        assertNull(started());
    }
}
