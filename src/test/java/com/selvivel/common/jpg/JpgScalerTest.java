/*
 * Tests JpgScaler against real files. One case writes a blank 400x200 JPEG to a temp file, scales
 * it into a 100x100 box and reads the result back; the other expects an IOException when the
 * destination name has no extension.
 */
package com.selvivel.common.jpg;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JpgScalerTest {

    @Test
    public void scalesToFitTheBaseSizeKeepingTheAspectRatio() throws Exception {
        File src = File.createTempFile("src", ".jpg");
        File des = File.createTempFile("des", ".jpg");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", src);
        new JpgScaler(src.getPath(), des.getPath(), 100, 100).scale();
        BufferedImage scaled = ImageIO.read(des);
        // Width is the limiting side: 400 down to 100 is a factor of 4, so the height of 200
        // becomes 50 and the image does not fill the box.
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
    }

    @Test(expected = IOException.class)
    public void rejectsATargetWithoutAnExtension() throws Exception {
        new JpgScaler(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "noextension", 5, 5).scale();
    }
}
