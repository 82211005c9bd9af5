/*
 * Shares a link and a local image through the SDK bridge and checks the printed Facebook lines and
 * the onShareSucceed or onShareFail event sent back to JS. Without the account facebook line, the
 * link share fails with a token error. With it, a file holding text and a path that does not exist
 * both fail with image fail.
 */
package com.selvodex.pwsdk.service;

import static org.junit.Assert.assertTrue;

import com.sysavo.igod.GameCase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FacebookShareTest extends GameCase {

    @Test
    public void linkAndImageArePosted() throws Exception {
        File image = File.createTempFile("shot", ".png");
        // A 4 by 4 RGB image is enough to give a PNG that decodes.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        host.launch();
        List<String> out = run("account facebook fb1 tok1", "js SDKLeyu.share http://example.com/news");
        assertTrue(out.toString(), out.contains("facebook: shared http://example.com/news"));
        assertTrue(out.toString(), out.contains("js: cc.SDKLeyu.getInstance()._eventReceiver('onShareSucceed','')"));
        out = run("js SDKLeyu.shareImgLocal " + image);
        assertTrue(out.toString(), out.contains("facebook: shared 1 photo(s)"));
        assertTrue(out.toString(), out.contains("js: cc.SDKLeyu.getInstance()._eventReceiver('onShareSucceed','')"));
    }

    @Test
    public void shareFails() throws Exception {
        File text = File.createTempFile("note", ".png");
        Files.write(text.toPath(), "no image".getBytes());
        host.launch();
        List<String> out = run("js SDKLeyu.share http://example.com/news");
        assertTrue(out.toString(), out.contains("toast: [Facebook Share]token error"));
        assertTrue(out.toString(), out.contains("js: cc.SDKLeyu.getInstance()._eventReceiver('onShareFail','')"));
        // The .gone path is never created, so the second pass covers a missing file; the account
        // line is run again before each share.
        for (String path : new String[] {text.toString(), text + ".gone"}) {
            out = run("account facebook fb1 tok1", "js SDKLeyu.shareImgLocal " + path);
            assertTrue(out.toString(), out.contains("toast: [Facebook Share]image fail"));
            assertTrue(out.toString(), out.contains("js: cc.SDKLeyu.getInstance()._eventReceiver('onShareFail','')"));
        }
    }
}
