/*
 * Drives WebViewActivity through its "type" extra. openPhoto starts a picker, and the picker's
 * result starts a crop request. The test answers each request with receiveResult and reads the
 * next outgoing request through getNextStartedActivityForResult. The result file is image.jpg
 * under the static WebViewActivity.IMG_PATH, which the save, delete and failure cases all share.
 */
package com.CALRIDOR.BDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Photo pick, crop, save as JPEG, cancel and delete. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    static WebViewActivity open(String type) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    static File png(File f, int side) throws Exception {
        // The image is side wide and half as tall, for example 400 gives 400×200, in black RGB.
        ImageIO.write(new BufferedImage(side, side / 2, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Picks a png; returns the crop request. */
    static IntentForResult crop(WebViewActivity a, int side, int out) throws Exception {
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        Uri picked = Uri.fromFile(png(new File(a.getCacheDir(), "p.png"), side));
        // The picked file's URI goes back as the result data, and the crop request must carry that
        // same URI.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        // The caller gives the outputX and outputY it expects for each picked image; both must be
        // equal.
        assertEquals(out, crop.intent.getIntExtra("outputX", 0));
        assertEquals(out, crop.intent.getIntExtra("outputY", 0));
        return crop;
    }

    @Test
    public void pickCropSaveCancelAndDelete() throws Exception {
        UnityPlayer.messages.clear();
        WebViewActivity a = open("openPhoto");
        IntentForResult crop = crop(a, 400, 800);
        File image = new File(WebViewActivity.IMG_PATH, "image.jpg");
        // The crop is told to write straight to image.jpg under IMG_PATH.
        assertEquals(Uri.fromFile(image), crop.intent.getParcelableExtra("output"));
        // A PNG is placed at the output path before the crop result is returned, so the check
        // below sees whether the activity re-encodes it.
        png(image, 120);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        byte[] saved = Files.readAllBytes(image.toPath());
        // A JPEG file starts with the bytes FF D8, so the saved file was rewritten as JPEG.
        assertEquals(0xFFD8, (saved[0] & 0xFF) << 8 | saved[1] & 0xFF);
        assertEquals("[PickerEventListener.OnImageLoadCallByPlugin:file://" + image + "]",
                UnityPlayer.messages.toString());
        assertTrue(a.isFinishing());

        a = open("openPhoto");
        // A cancelled crop with null data must still close the activity.
        shadowOf(a).receiveResult(crop(a, 300, 256).intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());

        assertTrue(open("deletePhoto").isFinishing());
        // deletePhoto removes the saved image; running it again on a missing file still just
        // finishes.
        assertFalse(image.exists());
        assertTrue(open("deletePhoto").isFinishing());
    }

    @Test
    public void cropThatWroteNothingOrCannotBeSavedClosesWithoutReport() throws Exception {
        UnityPlayer.messages.clear();
        WebViewActivity a = open("openPhoto");
        File image = new File(WebViewActivity.IMG_PATH, "image.jpg");
        // With no file left over, the OK crop result finds nothing written and must close quietly.
        image.delete();
        shadowOf(a).receiveResult(crop(a, 400, 800).intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());

        a = open("openPhoto");
        IntentForResult crop = crop(a, 400, 800);
        png(image, 120);
        // IMG_PATH now names a regular file, not a folder, so the save target under it cannot be
        // written; the crop request already sent keeps the old output path.
        WebViewActivity.IMG_PATH = image.getPath();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
