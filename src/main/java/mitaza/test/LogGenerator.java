/*
 * Opens a small Swing window with three toggle buttons that write paired log messages through one
 * log4j logger. Pressing a button in logs a BEGIN line and releasing it logs the matching END
 * line, all at error level. The window is built on the Swing event thread. Each action reads its
 * button's field, so every button is assigned before the frame becomes visible.
 */
package mitaza.test;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

public class LogGenerator {
    private static final Logger logger = Logger.getLogger(LogGenerator.class);

    /**
     * Read inside the actions to decide between BEGIN and END, so they must be set before any
     * click.
     */
    private JToggleButton type1;
    private JToggleButton type2;
    private JToggleButton type3;


    public static void main(String[] args) {
        // Swing components must be created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new LogGenerator().createAndShowGUI();
            }
        });
    }


    private void createAndShowGUI() {
        try {
            // If this fails, only a stack trace is printed and the default look and feel stays in
            // use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
        }

        JFrame frame = new JFrame("LogGenerator");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        AbstractAction action1 = new AbstractAction("Type1") {
            @Override public void actionPerformed(ActionEvent e) {
                // The toggle flips its selection before firing the action, so true here means the
                // button was just pressed in.
                if(type1.isSelected())
                    logger.error("BEGIN Type1.error(Hej2 h, Davs d)");
                else
                    logger.error("END Type1.error");
            }
        };
        AbstractAction action2 = new AbstractAction("Type2") {
            @Override public void actionPerformed(ActionEvent e) {
                if(type2.isSelected())
                    logger.error("BEGIN Type2.warning(Hejsa 400, Davs d)");
                else
                    logger.error("END Type2.warning");
            }
        };
        AbstractAction action3 = new AbstractAction("Type3") {
            @Override public void actionPerformed(ActionEvent e) {
                if(type3.isSelected())
                    logger.error("BEGIN Type34.error(Hej2 h, Davs d)");
                else
                    logger.error("END Type34.error");
            }
        };
        // Each button takes its label from the action's name.
        type1 = new JToggleButton(action1);
        type2 = new JToggleButton(action2);
        type3 = new JToggleButton(action3);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(type1);
        panel.add(type2);
        panel.add(type3);
        frame.add(panel);
        // Sizes the frame to the panel's preferred size before showing it.
        frame.pack();
        frame.setVisible(true);
    }



}
