package alvonix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts foreground color selection on the frame; the event is ignored.
 */
final class TertiaryActionListener implements ActionListener {

  private MainFrame frame;

  TertiaryActionListener(MainFrame mainFrame) {
    frame = mainFrame;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    MainFrame.chooseForeground(frame);
  }
}
