package alvonix;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Fires on both select and deselect, so the preview may refresh twice.
 */
final class OptionItemListener implements ItemListener {

  private MainFrame frame;

  OptionItemListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  public final void itemStateChanged(ItemEvent event) {
    this.frame.updatePreview();
  }

}
