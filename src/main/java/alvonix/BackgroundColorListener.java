package alvonix;

import java.awt.Color;

/**
 * Listener implementation for color choosing callback.
 * It will update the preview label.
 */
final class BackgroundColorListener implements ColorListener {

  private MainFrame frame;

  BackgroundColorListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  public final void onColorChosen(Color color) {
    // The background is set before updatePreview runs, so the refresh already has the new color.
    MainFrame.getPreviewLabel(frame).setBackground(color);
    frame.updatePreview();
  }
}
