/*
 * Calls frame.updatePreview on every key release; key presses and typed keys keep KeyAdapter's
 * empty defaults.
 */
package alvonix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SampleTextKeyListener extends KeyAdapter {

  private MainFrame frame;

  SampleTextKeyListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  @Override
  public final void keyReleased(KeyEvent event) {
    frame.updatePreview();
  }
}
