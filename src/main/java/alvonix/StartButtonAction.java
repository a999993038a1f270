package alvonix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 /**
  * Starts or stops the font set generation through the frame; the event is not read.
  */
 final class StartButtonAction implements ActionListener {
 
   private MainFrame frame;
 
   StartButtonAction(MainFrame mainFrame) {
     frame = mainFrame;
   }
 
   @Override
   public final void actionPerformed(ActionEvent event) {
     MainFrame.startOrStop(frame);
   }
 }
