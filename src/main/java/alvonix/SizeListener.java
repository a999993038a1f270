/*
 * Calls frame.updatePreview on every ChangeEvent from whatever it is registered on; the event's
 * source and contents are ignored.
 */
package alvonix;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SizeListener implements ChangeListener {

  private MainFrame frame;

  SizeListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  @Override
  public final void stateChanged(ChangeEvent event) {
    frame.updatePreview();
  }
 }
