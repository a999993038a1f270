/*
 * Builds a Swing window whose font, style, size, code page and ClearType controls feed
 * updatePreview, which stores the chosen Font, its metrics, the rendering hints, the code page
 * index and the output file name in fields and redraws a sample. Pressing Start runs this frame as
 * a worker thread. run lays the selected characters out in 16 by 16 sheets, encodes each sheet
 * with PngWriter and writes the sheets, a text index and a binary index into one zip. The shared
 * fields must not change during a run, so updatePreview does nothing while worker is set, and run
 * clears worker before it queues a fresh preview.
 */
package alvonix;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import app.codec.PngWriter;
import app.codec.StringUnescaper;
import app.progress.ProgressListener;

/**
 * Window for rendering a font into PNG glyph sheets, written together with
 * a text and a binary glyph index into a zip file.
 */
public class MainFrame extends JFrame implements ProgressListener, Runnable {

    /**
     * Appended to the output path when the path does not already end with it, so the generated
     * file name lands inside that directory.
     */
    private static final String FILE_SEPARATOR = System
            .getProperty("file.separator");

    /**
     * Source of the available font family names.
     */
    private GraphicsEnvironment graphicsEnvironment;
    /**
     * Built by updatePreview from the controls, and read by run for every glyph, the info header
     * and the binary header.
     */
    private Font font;
    /**
     * Metrics of font, taken from previewLabel. The preview sizes its image from the max ascent
     * and descent, while run sizes its cells from the plain ascent and descent.
     */
    private FontMetrics fontMetrics;
    /**
     * Non-null only while the ClearType box is ticked. Both the preview and run test it against
     * null to choose LCD sub-pixel text.
     */
    private RenderingHints renderingHints;

    /**
     * The name of the font set, used as the output file name. The characters
     * <code>\ / : * ? " &lt; &gt; | .</code> and blanks of the font name are
     * replaced by '-'. The name is a mix of the font name, code page, used
     * size and the extension 'zip'.
     */
    private String baseName;

    /**
     * The index of the currently selected code page, -2 for the full Unicode
     * range or -1 for all code pages.
     */
    private int codePageIndex;

    /**
     * The thread running the font set generation, or null when idle.
     */
    Thread worker;

    /**
     * Cleared to ask the generation thread to stop.
     */
    volatile boolean running;

    private JButton bgButton;
    private JButton fgButton;
    private JButton startButton;
    private JComboBox codePageBox;
    private JComboBox fontBox;
    private JCheckBox boldBox;
    private JCheckBox clearTypeBox;
    private JCheckBox italicBox;
    private JPanel fontPanel;
    private JPanel previewPanel;
    private JPanel filePanel;
    private JPanel progressPanel;
    private JScrollPane previewScroll;
    
    /**
     * Package-private so the static colour helpers and getPreviewLabel can reach it. Its
     * foreground colour tints the preview.
     */
    JLabel previewLabel;
    
    private JProgressBar glyphProgress;
    private JProgressBar blockProgress;
    private JSpinner sizeSpinner;
    private JTextField outputPathField;
    private JTextField sampleTextField;

    /**
     * Creates every component, wires its listener, lays out the four titled panels and then fills
     * the font and code page lists.
     */
    public MainFrame() {
        super();

        /* Use the system look and feel instead of the cross-platform laF. */
        try {
            // Set before any component is created so that all of them use the system look and
            // feel. Any failure is swallowed and the default stays.
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable e) {
            // Something must have gone wrong...so use standard Java laF.
        }

        fontPanel = new JPanel();
        fontBox = new JComboBox();
        sizeSpinner = new JSpinner();
        boldBox = new JCheckBox();
        italicBox = new JCheckBox();
        clearTypeBox = new JCheckBox();
        previewPanel = new JPanel();
        sampleTextField = new JTextField();
        previewScroll = new JScrollPane();
        previewLabel = new JLabel();
        bgButton = new JButton();
        fgButton = new JButton();
        filePanel = new JPanel();
        outputPathField = new JTextField();
        startButton = new JButton();
        codePageBox = new JComboBox();
        progressPanel = new JPanel();
        blockProgress = new JProgressBar();
        glyphProgress = new JProgressBar();

        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setTitle("AlvoNix");

        fontPanel.setBorder(BorderFactory.createTitledBorder("Font"));

        fontBox.addItemListener(new FontBoxListener(this));

        // The size starts at 16 points and is limited to 1 through 72 in steps of 1. updatePreview
        // reads it as an Integer.
        sizeSpinner.setModel(
                new SpinnerNumberModel(Integer.valueOf(16),
                        Integer.valueOf(1),
                        Integer.valueOf(72),
                        Integer.valueOf(1)));
        sizeSpinner.addChangeListener(new SizeListener(this));

        boldBox.setText("Bold");
        boldBox.addItemListener(new BoldListener(this));

        italicBox.setText("Italic");
        italicBox.addItemListener(new ItalicListener(this));

        clearTypeBox.setText("ClearType");
        clearTypeBox.setHorizontalAlignment(SwingConstants.RIGHT);
        clearTypeBox.setHorizontalTextPosition(SwingConstants.LEFT);
        clearTypeBox.addItemListener(new ClearTypeListener(this));

        GroupLayout groupLayout = new GroupLayout(fontPanel);
        fontPanel.setLayout(groupLayout);
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout.createSequentialGroup().addContainerGap().addGroup(
                        groupLayout.createParallelGroup(
                                GroupLayout.Alignment.LEADING).addGroup(
                                groupLayout.createSequentialGroup().addComponent(
                                        boldBox).addGap(18, 18, 18).addComponent(
                                        italicBox)).addComponent(fontBox,
                                0, 274, Short.MAX_VALUE)).addPreferredGap(
                        LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                        groupLayout.createParallelGroup(
                                GroupLayout.Alignment.TRAILING).addComponent(
                                clearTypeBox).addComponent(sizeSpinner,
                                GroupLayout.PREFERRED_SIZE, 96,
                                GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout.createSequentialGroup().addGroup(
                        groupLayout.createParallelGroup(
                                GroupLayout.Alignment.BASELINE).addComponent(
                                fontBox, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addComponent(
                                sizeSpinner, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)).addGap(9, 9, 9).addGroup(
                        groupLayout.createParallelGroup(
                                GroupLayout.Alignment.BASELINE).addComponent(
                                boldBox).addComponent(italicBox).addComponent(
                                clearTypeBox)).addContainerGap(
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        previewPanel.setBorder(BorderFactory.createTitledBorder("Preview"));

        sampleTextField.setText("Sample Text");
        sampleTextField.addKeyListener(new SampleTextKeyListener(this));

        previewLabel.setBackground(new Color(208, 208, 208));
        previewLabel.setForeground(new Color(0, 0, 80));
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        previewLabel.setAutoscrolls(true);
        previewLabel.setOpaque(true);
        previewScroll.setViewportView(previewLabel);

        bgButton.setText("Bg");
        bgButton.addActionListener(new BgButtonAction(this));

        fgButton.setText("Fg");
        fgButton.addActionListener(new FgButtonAction(this));
        
        GroupLayout groupLayout_1 = new GroupLayout(previewPanel);
        previewPanel.setLayout(groupLayout_1);
        groupLayout_1.setHorizontalGroup(groupLayout_1.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                groupLayout_1.createSequentialGroup().addContainerGap().addGroup(
                        groupLayout_1.createParallelGroup(
                                GroupLayout.Alignment.TRAILING).addComponent(
                                previewScroll, GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE, 380,
                                Short.MAX_VALUE).addGroup(
                                groupLayout_1.createSequentialGroup().addComponent(
                                        sampleTextField,
                                        GroupLayout.DEFAULT_SIZE, 274,
                                        Short.MAX_VALUE).addPreferredGap(
                                        LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                                        fgButton).addPreferredGap(
                                        LayoutStyle.ComponentPlacement.RELATED).addComponent(
                                        bgButton))).addContainerGap()));
        groupLayout_1.setVerticalGroup(groupLayout_1.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout_1.createSequentialGroup().addGroup(
                        groupLayout_1.createParallelGroup(
                                GroupLayout.Alignment.BASELINE).addComponent(
                                sampleTextField, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addComponent(bgButton).addComponent(fgButton)).addPreferredGap(
                        LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                        previewScroll, GroupLayout.DEFAULT_SIZE, 96,
                        Short.MAX_VALUE).addContainerGap()));

        filePanel.setBorder(BorderFactory.createTitledBorder("File"));

        // Starts as the user's home directory. updatePreview appends a separator and the generated
        // file name to it.
        outputPathField.setText(System.getProperty("user.home"));
        startButton.setText("Start");
        startButton.addActionListener(new StartButtonAction(this));

        // These two fixed entries take indexes 0 and 1, so updatePreview subtracts 2 from the
        // selected index: 0 gives -2 (full Unicode), 1 gives -1 (all code pages) and 2 gives
        // CodePages.names[0].
        codePageBox.setModel(new DefaultComboBoxModel(new String[] {
                "Full Unicode", "All code pages"
        }));
        // Selected before the listener is added, so this default of all code pages raises no
        // event.
        codePageBox.setSelectedIndex(1);
        codePageBox.addItemListener(new CodePageListener(this));
        
        GroupLayout groupLayout_2 = new GroupLayout(filePanel);
        filePanel.setLayout(groupLayout_2);
        groupLayout_2.setHorizontalGroup(groupLayout_2.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout_2.createSequentialGroup().addContainerGap().addGroup(
                        groupLayout_2.createParallelGroup(
                                GroupLayout.Alignment.LEADING).addComponent(
                                outputPathField,
                                GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addGroup(
                                GroupLayout.Alignment.TRAILING,
                                groupLayout_2.createSequentialGroup().addComponent(
                                        codePageBox, 0,
                                        274, Short.MAX_VALUE).addPreferredGap(
                                        LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                                        startButton, GroupLayout.PREFERRED_SIZE,
                                        96, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        groupLayout_2.setVerticalGroup(groupLayout_2.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout_2.createSequentialGroup().addComponent(
                        outputPathField, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
                        groupLayout_2.createParallelGroup(
                                GroupLayout.Alignment.BASELINE).addComponent(
                                startButton).addComponent(codePageBox,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)).addContainerGap(
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        progressPanel.setBorder(BorderFactory.createTitledBorder("Progress"));

        GroupLayout groupLayout_3 = new GroupLayout(progressPanel);
        progressPanel.setLayout(groupLayout_3);
        groupLayout_3.setHorizontalGroup(groupLayout_3.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout_3.createSequentialGroup().addContainerGap().addGroup(
                        groupLayout_3.createParallelGroup(
                                GroupLayout.Alignment.LEADING).addComponent(
                                blockProgress, GroupLayout.DEFAULT_SIZE, 380,
                                Short.MAX_VALUE).addComponent(glyphProgress,
                                GroupLayout.DEFAULT_SIZE, 380,
                                Short.MAX_VALUE)).addContainerGap()));
        groupLayout_3.setVerticalGroup(groupLayout_3.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout_3.createSequentialGroup().addComponent(
                        blockProgress, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        glyphProgress, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addContainerGap(
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        
        GroupLayout groupLayout_4 = new GroupLayout(getContentPane());
        getContentPane().setLayout(groupLayout_4);
        groupLayout_4.setHorizontalGroup(groupLayout_4.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                GroupLayout.Alignment.TRAILING,
                groupLayout_4.createSequentialGroup().addContainerGap().addGroup(
                        groupLayout_4.createParallelGroup(
                                GroupLayout.Alignment.TRAILING).addComponent(
                                previewPanel, GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(fontPanel,
                                GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(filePanel,
                                GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE).addComponent(progressPanel,
                                GroupLayout.Alignment.LEADING,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)).addContainerGap()));
        groupLayout_4.setVerticalGroup(groupLayout_4.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                groupLayout_4.createSequentialGroup().addContainerGap().addComponent(
                        fontPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                        filePanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                        progressPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.UNRELATED).addComponent(
                        previewPanel, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        pack();

        // Passing null after pack centres the packed window on the screen.
        setLocationRelativeTo(null);

        /* Wouldn't it be nice to implement a ComboBoxModel? */
        graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] availableFontFamilyNames = graphicsEnvironment.getAvailableFontFamilyNames();
        for (int i = 0; i < availableFontFamilyNames.length; i++) {
            // Adding the first family to the empty box selects it, which sends an item event to
            // the font box listener registered above. Later additions keep that selection.
            fontBox.addItem(availableFontFamilyNames[i]);
        }

        for (int i = 0; i < CodePages.names.length; i++) {
            // Each code page entry is appended after the two fixed ones, so its position minus 2
            // indexes CodePages.names and CodePages.tables.
            codePageBox.addItem(CodePages.names[i] + " only");
        }
    }

    /**
     * Rebuilds the font, the output file name and the preview image from the
     * current settings.
     */
    public final void updatePreview() {
        // While a worker runs, run is reading font, fontMetrics, codePageIndex and renderingHints
        // and writing to the path in outputPathField, so nothing is rebuilt until run clears
        // worker.
        if (worker != null) {
            return;
        }

        String fieldText = outputPathField.getText();
        // Strips the previous generated name so only the directory remains. For example,
        // /home/u/ArialMT-all-16.zip with baseName ArialMT-all-16.zip leaves /home/u/. If the user
        // edited the name, the suffix no longer matches and the whole text is kept as the
        // directory.
        if ((baseName != null) && (fieldText.endsWith(baseName))) {
            fieldText = fieldText.substring(0, fieldText.length()
                    - baseName.length());
        }

        /* Get the font attributes from the corresponding controls. */
        String fontName = (String) fontBox.getSelectedItem();
        int fontSize = ((Integer) sizeSpinner.getValue()).intValue();
        // The style starts at 0 (plain). Bold sets BOLD and italic is ORed in, so ticking both
        // boxes gives BOLD|ITALIC.
        int fontStyle = 0;
        if (boldBox.isSelected()) {
            fontStyle = Font.BOLD;
        }
        if (italicBox.isSelected()) {
            fontStyle |= Font.ITALIC;
        }

        font = new Font(fontName, fontStyle, fontSize);
        fontMetrics = previewLabel.getFontMetrics(font);

        // The PostScript name starts the file name. Each character in the list below becomes '-',
        // so spaces or dots in the name turn into dashes.
        baseName = font.getPSName();

        char[] disallowedChars = "\\/:*?\"<>|. ".toCharArray();
        for (int i = 0; i < disallowedChars.length; i++) {
            baseName = baseName.replace(disallowedChars[i], '-');
        }

        // Shared with run, which picks its character list and sheet names from this value.
        codePageIndex = codePageBox.getSelectedIndex() - 2;
        
        /* Build the output file name to look like
         * FontName-codepage-size.zip */
        baseName += '-';
        // Example: PS name ArialMT, all code pages and size 16 give ArialMT-all-16, and .zip is
        // added below.
        if (codePageIndex == -2) {
            baseName += "unicode";
        } else if (codePageIndex == -1) {
            baseName += "all";
        } else {
            baseName += CodePages.names[codePageIndex];
        }
        baseName += '-' + Integer.toString(font.getSize());
        if (clearTypeBox.isSelected()) {
            // The hints object is created once and kept while the box stays ticked. Unticking sets
            // it back to null.
            if (renderingHints == null) {
                renderingHints = new RenderingHints(
                    RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
            }

        } else {
            renderingHints = null;
        }
        baseName += ".zip";

        if (!fieldText.endsWith(FILE_SEPARATOR)) {
            fieldText += FILE_SEPARATOR;
        }

        /* Update the path or directory where the output font set will be saved. */
        outputPathField.setText(fieldText + baseName);

        String sampleText;
        // Escapes in the sample text are resolved first. An empty result leaves the previous
        // preview icon in place.
        if ((sampleText = StringUnescaper.unescape(
                sampleTextField.getText())).length() > 0) {
            // The image is exactly the text width wide and the font's max ascent plus max descent
            // high. The baseline is drawn at the max ascent so the tallest glyph fits.
            int maxWidth = fontMetrics.stringWidth(sampleText);
            int maxHeight = fontMetrics.getMaxAscent()
                    + fontMetrics.getMaxDescent();

            // TYPE_INT_ARGB, so pixels that are not drawn stay transparent and the label
            // background shows through.
            BufferedImage previewImage = new BufferedImage(maxWidth,
                    maxHeight,
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = previewImage.createGraphics();

            if (renderingHints != null) {
                g.setRenderingHints(renderingHints);
            }
            g.setFont(font);

            if (renderingHints != null) {
                // White is drawn on opaque black, so each colour channel of a pixel holds the
                // sub-pixel coverage for that stripe.
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, maxWidth, maxHeight);
                g.setColor(Color.WHITE);
                g.drawString(sampleText, 0, fontMetrics.getMaxAscent());

                int[] subSamples = new int[maxWidth * maxHeight];
                // Reads all pixels as packed ARGB ints, one per pixel, row by row with a scanline
                // stride of maxWidth.
                previewImage.getRGB(0, 0, maxWidth, maxHeight, subSamples, 0,
                        maxWidth);

                /* The summed sub-pixel coverage becomes the alpha over the foreground colour. */
                int foregroundRGB = previewLabel.getForeground().getRGB() & 0xffffff;
                int grey;
                for (int i = 0; i < subSamples.length; i++) {
                    // Sums red, twice green and blue, because (p >> 7) & 0x1fe is the green byte
                    // shifted left by one. The total runs from 0 to 1020.
                    grey = (subSamples[i] >> 16 & 0xff) + (subSamples[i] >> 7 & 0x01fe) + (subSamples[i] & 0xff);
                    // Shifting left by 22 and keeping the top byte divides the sum by 4 into the
                    // alpha byte. White text (1020) gives alpha 255, and a pure red fringe (255)
                    // gives 63. The colour bits come from the foreground.
                    grey = ((grey << 22) & 0xff000000) | foregroundRGB;
                    subSamples[i] = grey;
                }

                // Writes the tinted pixels back over the black and white drawing.
                previewImage.setRGB(0, 0, maxWidth, maxHeight, subSamples, 0, maxWidth);

            } else {
                // Without ClearType the text is drawn straight in the foreground colour on a
                // transparent image.
                g.setColor(previewLabel.getForeground());
                g.drawString(sampleText, 0, fontMetrics.getMaxAscent());
            }

            previewLabel.setIcon(new ImageIcon(previewImage));
        }
    }

    /**
     * Using the specified font, the font set is generated and written to the
     * zip file.
     */
    public void run() {
        // The button acts as the stop control while the worker runs. The finishing code below
        // restores its label.
        startButton.setText("Stop");
        FileOutputStream fileStream = null;
        try {
            String fileName = outputPathField.getText();
            // fileStream is kept in its own variable so the catch block can close the file even if
            // the zip was never finished.
            ZipOutputStream outputStream = new ZipOutputStream(
                    fileStream = new FileOutputStream(fileName));
            // Each entry is deflated at the highest compression level.
            outputStream.setLevel(Deflater.BEST_COMPRESSION);

            // Every cell is the plain ascent plus descent high, and glyphs sit on a baseline at
            // the ascent, so each sheet is 16 times this height.
            int maxGlyphHeight = fontMetrics.getAscent() + fontMetrics.getDescent();
            int baseLine = fontMetrics.getAscent();

            char[] charList;
            if (codePageIndex == -2) {
                // Full Unicode lists all 65536 char values in order, which makes 256 blocks.
                charList = new char[65536];
                for (int i = 0; i < 65536; i++) {
                    charList[i] = (char) i;
                }

            } else if (codePageIndex == -1) {
                // For all code pages the list comes from CodePages.allChars, and its length sets
                // the block count.
                charList = CodePages.allChars();

            } else {
                // A single code page yields 256 chars: 0 to 127 unchanged and 128 to 255 from that
                // page's table, so it fits one block.
                charList = new char[256];
                for (int i = 0; i < 128; i++) {
                    charList[i] = (char) i;
                }
                for (int i = 128; i < 256; i++) {
                    charList[i] = CodePages.tables[codePageIndex][i - 128];
                }
            }

            int charsPerBlock = 16 * 16;
            // Ceiling division: 65536 chars give 256 blocks, 256 chars give 1, and 300 chars would
            // give 2 with 44 in the last.
            int numBlocks = (charList.length + charsPerBlock - 1) / charsPerBlock;
            int lastBlock = numBlocks - 1;
            // Reused for every block. Row i, column j holds the char in cell (i, j) and its
            // advance width.
            char[][] block = new char[16][16];
            int[][] widthTable = new int[16][16];

            int rowStart, sheetHeight;
            // For example, a glyph height of 19 gives a sheet 304 pixels high.
            sheetHeight = maxGlyphHeight << 4;

            ByteArrayOutputStream infoBuffer = new ByteArrayOutputStream();
            PrintStream infoStream = new PrintStream(infoBuffer);

            StringBuffer lineBuffer = new StringBuffer();

            // font.ini is built in memory as INI-style text: an [Info] section with face, size and
            // metrics, then one section per sheet.
            infoStream.println("[Info]");
            infoStream.println();
            infoStream.println("Face\t=\t" + font.getFontName());
            infoStream.println("Size\t=\t" + font.getSize());
            infoStream.println();
            infoStream.println("Ascent\t=\t" + fontMetrics.getAscent());
            infoStream.println("Descent\t=\t" + fontMetrics.getDescent());
            infoStream.println("Leading\t=\t" + fontMetrics.getLeading());
            infoStream.println();

            ByteArrayOutputStream binBuffer = new ByteArrayOutputStream();
            DataOutputStream binStream = new DataOutputStream(binBuffer);

            // font.bin header: the font name in modified UTF-8, then size, ascent, descent,
            // leading and block count as big-endian shorts. Per-block records follow inside the
            // loop, and the lookup table comes at the end.
            binStream.writeUTF(font.getFontName());
            binStream.writeShort(font.getSize());
            binStream.writeShort(fontMetrics.getAscent());
            binStream.writeShort(fontMetrics.getDescent());
            binStream.writeShort(fontMetrics.getLeading());
            binStream.writeShort(numBlocks);

            // Lookup tables indexed by a char's high byte (y) and low byte (x), so each of the
            // 65536 char values has a slot. -1 marks chars that get no cell.
            short[][] blockIndexOfXY = new short[256][256];
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    blockIndexOfXY[y][x] = -1;
                }
            }
            short[][] blockXOfXY = new short[256][256];
            short[][] blockYOfXY = new short[256][256];
            short[][] blockWidthOfXY = new short[256][256];

            ByteArrayOutputStream pngBuffer = new ByteArrayOutputStream();
            DataOutputStream pngStream = new DataOutputStream(pngBuffer);
            String pngName;
            // One-element array reused for drawChars and for the index entries.
            char[] writtenChar = new char[1];
            int charIndex;
            int i, j, maxImageWidth, imageWidth, imageHeight;

            // Assign total blocks to the progress bar
            blockProgress.setMaximum(numBlocks);
            // running is checked only between blocks, so a stop request lets the current sheet
            // finish. The index files are then still written for the blocks done so far.
            for (int blockIndex = 0; running && blockIndex < numBlocks; blockIndex++) {
                try {
                    charIndex = blockIndex * charsPerBlock;

                    maxImageWidth = 0;
                    // Only the last block may be short, and charsPerBlock is reduced to the
                    // remainder, so 300 chars leave 44. No block follows, so the reduced value
                    // affects no other block.
                    if ((blockIndex == lastBlock)
                            && (charList.length % charsPerBlock != 0)) {
                        charsPerBlock = charList.length % charsPerBlock;
                    }

                    for (i = 0; i < 16; i++) {
                        for (j = 0; j < 16; j++) {
                            // Copies the block's chars and records the widest advance. Both loops
                            // stop at the end of charList, so the later cells of a short last
                            // block keep data from the previous block, and the drawing loop never
                            // reaches them.
                            block[i][j] = charList[charIndex++];
                            widthTable[i][j] = fontMetrics.charWidth(block[i][j]);
                            if (widthTable[i][j] > maxImageWidth) {
                                maxImageWidth = widthTable[i][j];
                            }
                            if (charIndex >= charList.length) {
                                break;
                            }
                        }

                        if (charIndex >= charList.length) {
                            break;
                        }
                    }

                    // All cells share one width, the widest glyph of this block, so sheets of
                    // different blocks can differ in width. A widest glyph of 10 and a height of
                    // 19 give a 160 by 304 sheet.
                    imageWidth = maxImageWidth << 4;

                    BufferedImage image = new BufferedImage(imageWidth, sheetHeight, BufferedImage.TYPE_INT_ARGB);
                    imageHeight = sheetHeight;
                    
                    Graphics2D g = image.createGraphics();

                    if (renderingHints != null) {
                        g.setRenderingHints(renderingHints);
                    }
                    // Sheets are always white on opaque black, so with ClearType each colour
                    // channel holds sub-pixel coverage, as in the preview.
                    g.setColor(Color.BLACK);
                    g.fillRect(0, 0, imageWidth, imageHeight);
                    g.setColor(Color.WHITE);
                    g.setFont(font);

                    if (codePageIndex < 0) {
                        // Unicode and all-pages sheets are named by the block index in lowercase
                        // hex, so block 26 gives 1a.png. A single code page uses its own name,
                        // since it has one block.
                        pngName = Integer.toHexString(blockIndex) + ".png";
                    } else {
                        pngName = CodePages.names[codePageIndex] + ".png";
                    }

                    infoStream.println("[" + pngName + "]");
                    infoStream.println();

                    binStream.writeUTF(pngName);
                    // Per-block record: sheet name, glyph count, then that many char codes,
                    // written in the loop below.
                    binStream.writeShort(charsPerBlock);

                    // charIndex now counts the glyphs drawn in this block rather than positions in
                    // charList.
                    charIndex = 0;
                    for (i = 0; i < 16; i++) {
                        // Each row starts at x 0. The cell y is the row times maxGlyphHeight.
                        rowStart = 0;

                        for (j = 0; j < 16; j++) {
                            // Clipping to the cell keeps overhanging glyphs from painting into
                            // neighbouring cells.
                            g.setClip(rowStart, (i * maxGlyphHeight), maxImageWidth, maxGlyphHeight);
                            writtenChar[0] = block[i][j];
                            g.drawChars(
                                    writtenChar,
                                    0, 1, 
                                    rowStart,
                                    (i * maxGlyphHeight) + baseLine);

                            lineBuffer.setLength(0);
                            // Each font.ini line holds the char code in uppercase hex, then cell
                            // x, cell y and width. For 'A' in row 4, column 1 with 10 by 19 cells,
                            // it reads 41 = 10, 76, and the width.
                            lineBuffer.append(
                                    Integer.toHexString(writtenChar[0]).toUpperCase());
                            lineBuffer.append('\t');
                            lineBuffer.append('=');
                            lineBuffer.append('\t');
                            lineBuffer.append(rowStart);
                            lineBuffer.append(',');
                            lineBuffer.append('\t');
                            lineBuffer.append(i * maxGlyphHeight);
                            lineBuffer.append(',');
                            lineBuffer.append('\t');
                            lineBuffer.append(widthTable[i][j]);
                            infoStream.println(lineBuffer.toString());

                            binStream.writeShort(writtenChar[0]);

                            // Splits the char into its high and low byte for the lookup tables, so
                            // U+20AC gives y 0x20 and x 0xAC. A char listed twice keeps the cell
                            // of its last occurrence.
                            int y = writtenChar[0] >>> 8;
                            int x = writtenChar[0] & 0x00ff;

                            blockIndexOfXY[y][x] = (short) blockIndex;
                            // Position and width are stored as shorts, so they are kept intact
                            // only while below 32768.
                            blockXOfXY[y][x] = (short) rowStart;
                            blockYOfXY[y][x] = (short) (i * maxGlyphHeight);
                            blockWidthOfXY[y][x] = (short) widthTable[i][j];

                            // Stops after charsPerBlock glyphs. rowStart advances one cell only
                            // when another glyph follows.
                            if (++charIndex >= charsPerBlock) {
                                break;
                            }

                            rowStart += maxImageWidth;
                        }

                        if (charIndex >= charsPerBlock) {
                            break;
                        }
                    }
                    infoStream.println();

                    if (codePageIndex == -2) {
                        // In full Unicode mode the preview label shows each finished sheet.
                        previewLabel.setIcon(new ImageIcon(image));
                    }

                    // The buffer is cleared so each zip entry holds only this sheet's PNG. This
                    // frame is passed to PngWriter as the ProgressListener whose methods move the
                    // glyph bar.
                    pngBuffer.reset();
                    PngWriter.writePng(image, pngStream, this);
                    pngStream.flush();

                    outputStream.putNextEntry(new ZipEntry(pngName));
                    outputStream.write(pngBuffer.toByteArray());

                } catch (Throwable t) {
                    // Reports which block failed and rethrows to the outer handler, which ends the
                    // run.
                    System.out.println("Error while processing block " + blockIndex);
                    throw t;
                }

                // The block bar shows finished blocks out of numBlocks, which was set as its
                // maximum before the loop.
                blockProgress.setValue(blockIndex + 1);
            }

            infoStream.flush();
            // font.ini is added only after all sheets, because its text grows with each block.
            outputStream.putNextEntry(new ZipEntry("font.ini"));
            outputStream.write(infoBuffer.toByteArray());
            infoStream.close();

            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    // Writes the full 256 by 256 table in row order: one short block index per
                    // char, followed by x, y and width only when the index is not -1. A reader
                    // must check each index before reading on.
                    binStream.writeShort(blockIndexOfXY[y][x]);
                    if (blockIndexOfXY[y][x] >= 0) {
                        binStream.writeShort(blockXOfXY[y][x]);
                        binStream.writeShort(blockYOfXY[y][x]);
                        binStream.writeShort(blockWidthOfXY[y][x]);
                    }
                }
            }
            binStream.flush();
            outputStream.putNextEntry(new ZipEntry("font.bin"));
            outputStream.write(binBuffer.toByteArray());
            binStream.close();

            // Closing the zip finishes the last entry and also closes the file stream.
            outputStream.close();

        } catch (Throwable t) {
            t.printStackTrace();
            // The file is released even when the zip could not be finished.
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
            }
            // The error dialog is shown on the event dispatch thread.
            EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(
                    this, t.toString(), getTitle(), JOptionPane.ERROR_MESSAGE));
        }

        // worker is cleared before the preview refresh is queued, because updatePreview does
        // nothing while worker is set.
        worker = null;

        startButton.setText("Start");
        // Both bars are reset for the next run.
        blockProgress.setValue(0);
        glyphProgress.setValue(0);
        EventQueue.invokeLater(() -> updatePreview());
    }

    // ======================================================================
    // Implementation of the ProgressListener interface

    public final void setTotalRows(int maxRow) {
        // The glyph bar's maximum becomes the reported row count.
        glyphProgress.setMaximum(maxRow);
    }

    public final void begin() {
        // Resets the glyph bar at the start of each image.
        glyphProgress.setValue(0);
    }

    public final void rowWritten() {
        // Advances the glyph bar by one for each reported row.
        glyphProgress.setValue(glyphProgress.getValue() + 1);
    }

    // ======================================================================

    public static void main(String[] args) {
    	// Hands start-up to MainFrameLauncher on the event dispatch thread.
    	EventQueue.invokeLater(new MainFrameLauncher());
    }

    /**
     * Opens a colour dialog for the preview background.
     */
    static void chooseBackground(MainFrame frame) {
        // Seeds the dialog with the current background. The chosen colour goes to a
        // BackgroundColorListener for this frame.
        new ColorChooserDialog(frame.previewLabel.getBackground(),
                new BackgroundColorListener(frame)).setVisible(true);
    }

    /**
     * Opens a colour dialog for the preview foreground.
     */
    static void chooseForeground(MainFrame frame) {
        new ColorChooserDialog(frame.previewLabel.getForeground(),
                new StringUnescaper(frame)).setVisible(true);
    }

    /**
     * Starts the generation thread, or asks a running one to stop and waits
     * for it.
     */
    static void startOrStop(MainFrame frame) {
        // With no worker, running is set before the thread starts, so the block loop sees true on
        // its first check.
        if (frame.worker == null) {
            frame.running = true;
            frame.worker = new Thread(frame);
            frame.worker.start();
            return;
        }
        // Otherwise the flag is cleared and the caller waits while run finishes its current block
        // and writes the index files. worker is checked again because run sets it to null when it
        // ends.
        frame.running = false;
        try {
            if (frame.worker != null && frame.worker.isAlive()) {
                frame.worker.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static JLabel getPreviewLabel(MainFrame frame) {
    	// Static accessor for the preview label of the given frame.
    	return frame.previewLabel;
    }
}
