package mitaza.documentation;

import com.sun.imageio.plugins.png.PNGImageWriter;
import com.sun.imageio.plugins.png.PNGImageWriterSpi;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JFrame;

/**
 * Grabs a screenshot of a specified window and stores the resulting image in a specific file
 */
public class WindowGrabber {
    
    /**
     * Grabs a Java frame and stores it in a PNG file
     * @param frame The Java frame to grab
     * @param path The path of the resulting file
     */
    public static void grabFrame(JFrame frame, String path) throws AWTException, IOException {
        // The Robot copies the screen pixels inside the frame's bounds, so the frame must be
        // visible and anything covering it is captured too.
        BufferedImage image = new Robot().createScreenCapture(new Rectangle(frame.getBounds()));
        PNGImageWriter writer = new PNGImageWriter(new PNGImageWriterSpi());
        // The parent directory of path must already exist, otherwise opening the stream throws.
        FileImageOutputStream out = new FileImageOutputStream(new File(path)); 
        try {
            writer.setOutput(out);
            writer.write(image);
        } finally {
            // Runs even when writing fails, so the writer and the file handle are always released.
            writer.dispose();
            out.close();
        }
    }
}
