package alvonix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Refreshes the preview after every key release, whichever key it was.
 */
final class KeyReleaseListener extends KeyAdapter {

  private MainFrame frame;

  KeyReleaseListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  @Override
  public final void keyReleased(KeyEvent event) {
    frame.updatePreview();
  }
}
