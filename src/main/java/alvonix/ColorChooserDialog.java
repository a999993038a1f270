/*
 * Shows a JColorChooser preset to a given color, with OK and Cancel, in a non-resizable window. OK
 * (OkListener) passes the chosen color to the ColorListener and disposes the window, while Cancel
 * or the close box disposes it without reporting. OkListener reads colorChooser and colorCallback
 * directly.
 */
package alvonix;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

 public final class ColorChooserDialog extends JFrame {
  JColorChooser colorChooser;
   ColorListener colorCallback;
   private JButton cancelButton;
   private JButton okButton;
 
   /**
    * initComponents must run first because it creates colorChooser; calling setColor before that
    * would hit a null field.
    */
   public ColorChooserDialog(Color color, ColorListener callback) {
     initComponents();
     setLocationRelativeTo(null);
     colorChooser.setColor(color);
     colorCallback = callback;
   }
 
   private void initComponents() {
     colorChooser = new JColorChooser();
     okButton = new JButton();
     cancelButton = new JButton();
 
     setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
     setTitle("Color selector");
     setResizable(false);
 
     okButton.setText("OK");
     okButton.addActionListener(new OkListener(this));
 
     cancelButton.setText("Cancel");
     cancelButton.addActionListener(new CancelListener(this));
 
     GroupLayout layout = new GroupLayout(getContentPane());
     getContentPane().setLayout(layout);
     // The chooser stretches horizontally from 429 pixels up to Short.MAX_VALUE, and the buttons
     // sit right-aligned beneath it, OK before Cancel.
     layout.setHorizontalGroup(layout
         .createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING,
             layout.createSequentialGroup()
                 .addContainerGap()
                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                 .addComponent(colorChooser, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)
                 .addGroup(layout.createSequentialGroup().addComponent(okButton)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                     .addComponent(cancelButton)))
                 .addContainerGap()));
     // Vertically the chooser is held at 352 pixels, the buttons share a baseline, and the bottom
     // gap takes any extra height.
     layout.setVerticalGroup(layout
         .createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
                 .addContainerGap()
                 .addComponent(colorChooser, GroupLayout.PREFERRED_SIZE, 352, GroupLayout.PREFERRED_SIZE)
                 .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                 .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                 .addComponent(cancelButton)
                 .addComponent(okButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
     // pack sizes the window from these layout hints before the constructor centers it with
     // setLocationRelativeTo(null).
     pack();
   }
 }
