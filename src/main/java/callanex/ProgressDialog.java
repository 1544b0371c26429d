/*
 * Shows a borderless dialog with a progress bar and a cancel button, and serves as the
 * ProgressController that a background task reports to. The task calls updateProgress from any
 * thread and polls isStopped. The value passes through an atomic holder and is drawn on the event
 * thread. Pressing the button sets the stop flag and disposes the dialog, so the task has to check
 * isStopped between its steps to notice the cancel.
 */
package callanex;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import callanex.core.ProgressController;

public class ProgressDialog extends javax.swing.JDialog implements ProgressController {

    /**
     * Written on the event thread when the button is pressed and read by the working thread;
     * volatile makes the change visible there without locking.
     */
    private volatile boolean isStopped = false;
    /**
     * Keeps the newest percent value, so every queued repaint shows the latest value rather than
     * the one it was queued with.
     */
    private AtomicInteger progress = new AtomicInteger(0);

    /**
     * Creates new form ProgressDialog
     *
     * @param parent
     * @param modal
     */
    public ProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    @Override
    public boolean isStopped() {
        return isStopped;
    }

    @Override
    public void updateProgress(int percents) {

        // If updateProgress(30) and then updateProgress(40) are called before the event thread
        // gets to them, both queued tasks read and show 40.
        progress.set(percents);

        Runnable r = () -> {

            try {

                // The bar is built with JProgressBar's default range of 0 to 100, so percents map
                // directly onto it; an IllegalArgumentException from the bar is swallowed.
                jProgressBar1.setValue(progress.get());

            } catch (IllegalArgumentException ex) {

            }

        };

        // Swing components are to be touched only on the event thread, so the update is posted
        // there instead of being applied on the caller's thread.
        SwingUtilities.invokeLater(r);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jProgressBar1 = new javax.swing.JProgressBar();
        jButton1 = new javax.swing.JButton();

        FormListener formListener = new FormListener();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setMinimumSize(new java.awt.Dimension(400, 40));
        setResizable(false);
        // Without decorations there is no title bar or close box, so the button is how the user
        // stops the task.
        setUndecorated(true);

        jButton1.setText("Отмена");
        jButton1.addActionListener(formListener);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The bar keeps its preferred width of 451 pixels while the button starts at 107 and takes
        // any remaining width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(jProgressBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 451, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jProgressBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                .addComponent(jButton1, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>

    // Variables declaration - do not modify
    private javax.swing.JButton jButton1;
    private javax.swing.JProgressBar jProgressBar1;
    // End of variables declaration

    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == jButton1) {
                ProgressDialog.this.jButton1ActionPerformed(evt);
            }
        }
    }

    /**
     * The flag is set before dispose, so a task polling isStopped still sees the cancel after the
     * dialog is gone.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        isStopped = true;
        dispose();
    }

    /**
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Standalone preview: switches to Nimbus if it is installed, otherwise keeps the
            // current look and feel; failures are only logged.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ProgressDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(() -> {
            // A new JFrame that is never shown acts as the owner of this modal dialog.
            ProgressDialog dialog = new ProgressDialog(new javax.swing.JFrame(), true);
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    // Ends the process when the dialog is closed through the window system.
                    System.exit(0);
                }
            });
            dialog.setVisible(true);
        });
    }
}
