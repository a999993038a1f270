/*
 * Tests the main window by working its real controls on the AWT event thread and then reading back
 * the output path, the preview icon and the zip files that a run writes into a temporary folder.
 * Each test gets a new frame from openFrame, and closeFrames disposes every frame afterwards.
 * Helper methods find controls by type or label, wait for the generation thread, and answer the
 * colour dialog. The tests check what the frame produces and do not call its code directly.
 */
package alvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window through its own controls, under a display (xvfb-run).
 */
public class MainFrameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainFrame frame;
    private JComboBox fontBox, codePageBox;
    private JTextField outputPath, sampleText;

    /**
     * Builds the frame on the event thread, because Swing components are meant to be created and
     * changed only there.
     */
    @Before
    public void openFrame() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame = new MainFrame();
                for (JComboBox box : all(frame, JComboBox.class)) {
                    // The combo box whose first item is "Full Unicode" is treated as the code page
                    // box, and every other combo box is taken as the font box.
                    if ("Full Unicode".equals(box.getItemAt(0))) codePageBox = box; else fontBox = box;
                }
                for (JTextField field : all(frame, JTextField.class)) {
                    if ("Sample Text".equals(field.getText())) sampleText = field;
                    if (field.getText().endsWith(".zip")) outputPath = field;
                }
                // Only the folder is given here; the first test expects the frame to add the
                // generated file name, "Dialog-plain-all-16.zip".
                outputPath.setText(folder.getRoot().getPath());
                fontBox.setSelectedItem("Dialog");
            }
        });
    }

    @After
    public void closeFrames() {
        // Frame.getFrames also lists colour chooser frames and disposed frames, so this cleans up
        // any dialog a test left open.
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    @Test
    public void settingsRenameTheFileAndRedrawThePreview() throws Exception {
        String dir = folder.getRoot().getPath() + File.separator;
        assertEquals(dir + "Dialog-plain-all-16.zip", outputPath.getText());
        int height = icon().getIconHeight();
        // The first spinner is expected to be the size control, so raising it from 16 to 30 should
        // make the preview taller.
        edt(() -> all(frame, JSpinner.class).get(0).setValue(30));
        assertTrue(icon().getIconHeight() > height);
        edt(() -> button(frame, "Bold").doClick());
        edt(() -> button(frame, "Italic").doClick());
        edt(() -> codePageBox.setSelectedItem("cp1252 only"));
        // The expected file name follows the pattern font, style, code page, size; "bolditalic"
        // appears only when both boxes are checked.
        assertEquals(dir + "Dialog-bolditalic-cp1252-30.zip", outputPath.getText());
        // Item 0 is "Full Unicode", which the file name spells as "unicode" rather than "all".
        edt(() -> codePageBox.setSelectedIndex(0));
        assertEquals(dir + "Dialog-bolditalic-unicode-30.zip", outputPath.getText());

        // The preview should have no partly transparent pixels until ClearType is switched on.
        assertFalse(hasPartAlpha(image()));
        edt(() -> button(frame, "ClearType").doClick());
        assertTrue(hasPartAlpha(image()));

        // The field holds the escape text backslash-u-0041, so the icon width should equal the
        // width of the single letter A in bold italic 30.
        type("\\u0041");
        assertEquals(MainFrame.getPreviewLabel(frame).getFontMetrics(new Font("Dialog", Font.BOLD | Font.ITALIC, 30))
                .stringWidth("A"), icon().getIconWidth());
        ImageIcon kept = icon();
        // Empty sample text should leave the previous icon in place, and the same instance is
        // expected.
        type("");
        assertSame(kept, icon());
    }

    @Test
    public void colourDialogOkAppliesWhileCancelAndClosingDoNot() throws Exception {
        // Only the OK answer applies a colour; after Cancel and closing the window, the background
        // should still be the red chosen first.
        pick("Bg", Color.RED, "OK");
        pick("Bg", Color.BLUE, "Cancel");
        pick("Bg", Color.BLUE, null);
        assertEquals(Color.RED, MainFrame.getPreviewLabel(frame).getBackground());
        pick("Fg", Color.GREEN, "OK");
        assertEquals(Color.GREEN, MainFrame.getPreviewLabel(frame).getForeground());
        BufferedImage image = image();
        // Scans the middle row from the left until it reaches the first pixel that is not fully
        // transparent, which should be a glyph pixel in the chosen green.
        int x = 0;
        while (image.getRGB(x, image.getHeight() / 2) >>> 24 == 0) x++;
        assertEquals(Color.GREEN.getRGB() & 0xffffff, image.getRGB(x, image.getHeight() / 2) & 0xffffff);
    }

    @Test
    public void startWritesTheSheetsAndBothIndexesOfTheChosenCodePages() throws Exception {
        // With one code page, the zip should hold one sheet that is 16 cells high, each cell being
        // ascent plus descent pixels.
        edt(() -> codePageBox.setSelectedItem("cp1252 only"));
        try (ZipFile zip = generate()) {
            BufferedImage sheet = ImageIO.read(zip.getInputStream(zip.getEntry("cp1252.png")));
            String ini = new String(zip.getInputStream(zip.getEntry("font.ini")).readAllBytes(), "ISO-8859-1");
            int ascent = Integer.parseInt(ini.replaceAll("(?s).*Ascent\t=\t(\\d+).*", "$1"));
            int descent = Integer.parseInt(ini.replaceAll("(?s).*Descent\t=\t(\\d+).*", "$1"));
            assertEquals(16 * (ascent + descent), sheet.getHeight());
            assertEquals(0, sheet.getWidth() % 16);
            assertTrue(ini.contains("[cp1252.png]"));
            assertTrue(ini.contains("\n20AC\t=\t"));
            // Exactly 256 lines of the form "hex = number, number, number" are expected, one for
            // each byte of the code page.
            assertEquals(256, ini.lines().filter(l -> l.matches("[0-9A-F]+\t=\t\\d+,\t\\d+,\t\\d+")).count());
            List<Integer> maxima = new ArrayList<>();
            // One progress bar should end at 1 and another at the sheet's height in pixels.
            for (JProgressBar bar : all(frame, JProgressBar.class)) maxima.add(bar.getMaximum());
            assertTrue(maxima.contains(1) && maxima.contains(sheet.getHeight()));

            // font.bin should start with the same face name as the ini file, followed by the
            // shorts 16, ascent, descent, one short the test does not check, and then 1.
            DataInputStream bin = new DataInputStream(zip.getInputStream(zip.getEntry("font.bin")));
            assertEquals(ini.replaceAll("(?s).*Face\t=\t([^\r\n]+).*", "$1"), bin.readUTF());
            assertEquals(16, bin.readShort());
            assertEquals(ascent, bin.readShort());
            assertEquals(descent, bin.readShort());
            bin.readShort();
            assertEquals(1, bin.readShort());
        }

        edt(() -> codePageBox.setSelectedItem("All code pages"));
        // Rounds up to whole blocks of 256 chars; for example, 600 chars give (600 + 255) / 256 =
        // 3 blocks, so the zip should have 5 entries and its last sheet should be "2.png".
        int blocks = (CodePages.allChars().length + 255) / 256;
        try (ZipFile zip = generate()) {
            assertEquals(blocks + 2, zip.size());
            assertNotNull(zip.getEntry(Integer.toHexString(blocks - 1) + ".png"));
        }

        // Pointing the output at a folder that does not exist should leave no zip behind, so
        // generate fails when it tries to open the file.
        edt(() -> outputPath.setText(new File(folder.getRoot(), "missing").getPath()));
        edt(() -> codePageBox.setSelectedItem("cp1252 only"));
        assertThrows(IOException.class, this::generate);
        // The array lets the lambda, which runs on the event thread, pass the dialog message back
        // to the test thread.
        String[] shown = new String[1];
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    shown[0] = String.valueOf(all((JDialog) w, JOptionPane.class).get(0).getMessage());
                    w.dispose();
                }
            }
        });
        assertTrue(String.valueOf(shown[0]).contains("missing"));
    }

    @Test
    public void stopEndsAFullUnicodeRunWithAValidZip() throws Exception {
        // Size 72 with Full Unicode makes a long run, so the Stop click after half a second should
        // arrive before the run has finished.
        edt(() -> all(frame, JSpinner.class).get(0).setValue(72));
        edt(() -> codePageBox.setSelectedItem("Full Unicode"));
        edt(() -> button(frame, "Start").doClick());
        Thread.sleep(500);
        edt(() -> button(frame, "Stop").doClick());
        // The frame is expected to clear worker as soon as it is stopped.
        assertNull(frame.worker);
        try (ZipFile zip = new ZipFile(path())) {
            // A stopped run should still write a readable zip, with fewer than the full 256 sheets
            // plus the two index files.
            assertTrue(zip.size() < 256 + 2);
            assertNotNull(zip.getEntry("font.ini"));
            assertEquals("Dialog.plain", new DataInputStream(zip.getInputStream(zip.getEntry("font.bin"))).readUTF());
        }
    }

    private ZipFile generate() throws Exception {
        Thread[] worker = new Thread[1];
        // Clicking Start and reading worker in the same event-thread task gets the thread that
        // this click started.
        edt(() -> {
            button(frame, "Start").doClick();
            worker[0] = frame.worker;
        });
        // Joining waits for the whole run to finish before the zip is opened.
        worker[0].join();
        return new ZipFile(path());
    }

    /** Read on the event thread, after the refresh that a finished run posts there. */
    private String path() throws Exception {
        String[] path = new String[1];
        edt(() -> path[0] = outputPath.getText());
        return path[0];
    }

    /**
     * The dialog is searched for in a second event-thread task, after the click has opened it.
     * Disposed dialogs still appear in Frame.getFrames, so isDisplayable skips them. A null answer
     * closes the window instead of clicking a button.
     */
    private void pick(String button, Color color, String answer) throws Exception {
        edt(() -> button(frame, button).doClick());
        edt(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ColorChooserDialog && f.isDisplayable()) {
                    ((ColorChooserDialog) f).colorChooser.setColor(color);
                    if (answer != null) button(f, answer).doClick();
                    else f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
    }

    private void type(String text) throws Exception {
        edt(() -> {
            sampleText.setText(text);
            // A key event sent to an unfocused field is not delivered, so its listeners hear it directly.
            for (KeyListener listener : sampleText.getKeyListeners()) {
                listener.keyReleased(new KeyEvent(sampleText, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            }
        });
    }

    private ImageIcon icon() {
        return (ImageIcon) MainFrame.getPreviewLabel(frame).getIcon();
    }

    private BufferedImage image() {
        return (BufferedImage) icon().getImage();
    }

    /**
     * The remainder is non-zero only for alpha values between 1 and 254; for example, 128 % 255 is
     * 128, while 255 % 255 is 0.
     */
    private static boolean hasPartAlpha(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) >>> 24) % 255 != 0) return true;
        return false;
    }

    /**
     * invokeAndWait blocks until the action has run on the event thread, and any exception the
     * action throws comes back wrapped in InvocationTargetException.
     */
    private static void edt(Runnable action) throws Exception {
        EventQueue.invokeAndWait(action);
    }

    /**
     * Returns the first button, in depth-first order, whose text matches exactly.
     */
    private static AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            if (text.equals(b.getText())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * A component that matches is not searched further, so a matching container's children are
     * never added.
     */
    private static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            else if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }
}
