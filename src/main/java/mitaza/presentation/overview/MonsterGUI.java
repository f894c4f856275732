/*
 * Builds the main window for a timeline view of a GraphModel. A GraphArea sits in the centre, with
 * a row of zoom, align, update, clear and instrument buttons and a hover info label below it, and
 * a File menu offers open, save, save-as and quit. createAndShowGUI must run before update,
 * isFrozen or getJFrame, because those read fields it creates. update copies the model's elements
 * into the graph and stretches the window to the current time. Open and save go through
 * GraphImporter and GraphExporter, and an ExternalException is logged and shown in an error
 * dialog.
 */
package mitaza.presentation.overview;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

import mitaza.external.GraphExporter;
import mitaza.external.GraphImporter;
import mitaza.external.exceptions.ExternalException;
import mitaza.graph.GraphElement;
import mitaza.graph.GraphModel;
import mitaza.presentation.helpers.Dialogs;
import mitaza.presentation.instrumentation.InstrumentGUI;
import mitaza.presentation.overview.impl.DescriptionListener;
import mitaza.presentation.overview.impl.GraphArea;
import mitaza.presentation.overview.impl.HoverListener;

public class MonsterGUI
{
  /**
   * The Zoom mode action copies this toggle's selected state into the graph.
   */
  private JToggleButton zoomMode;
  /**
   * The Update action does nothing, so this toggle's state matters only through isFrozen.
   */
  private JToggleButton updateMode;
  private GraphArea graph;
  private JLabel info;
  private JFrame frame;
  /**
   * Set by Open and Save as. While it is null, Save falls back to Save as.
   */
  private File lastSavedFile;
  /**
   * One chooser serves every dialog, so it opens where the previous dialog left off.
   */
  private final JFileChooser fileChooser = new JFileChooser();
  private final GraphModel model;
  private static final Logger logger = Logger.getLogger(MonsterGUI.class);

  public MonsterGUI(GraphModel model)
  {
    this.model = model;
  }

  public void createAndShowGUI()
  {

    try {
      // If the system look and feel cannot be set, the stack trace is printed and the default look
      // stays.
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

    //Create and set up the window.
    frame = new JFrame("Performance Monster");
    // Closing the window ends the whole JVM.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    // Doubles the visible span around its centre. For example, a window of 100..400 (width 300)
    // becomes -50..550.
    AbstractAction zoomOut = new AbstractAction("Zoom out") {
      public void actionPerformed(ActionEvent evt) {
        long oldBeginning = graph.getBeginning();
        long oldEnd = graph.getEnd();
        long oldWidth = oldEnd - oldBeginning;
        graph.setBeginning(oldBeginning - oldWidth / 2);
        graph.setEnd(oldEnd + oldWidth / 2);
        graph.repaint();
      }
    };
    // This local shares its name with the toggle field, so the handler reads the button through
    // MonsterGUI.this.
    AbstractAction zoomMode = new AbstractAction("Zoom mode") {
      public void actionPerformed(ActionEvent evt) {
        graph.setZoomMode(MonsterGUI.this.zoomMode.isSelected());
      }
    };
    AbstractAction align = new AbstractAction("Align") {
      public void actionPerformed(ActionEvent evt) {
        graph.align();
      }
    };

    AbstractAction update = new AbstractAction("Update") {
      public void actionPerformed(ActionEvent evt) {
      }
    };

    // The graph gets an empty set as well, because it holds its own reference to the elements and
    // would otherwise keep drawing them.
    AbstractAction clear = new AbstractAction("Clear") {
      public void actionPerformed(ActionEvent evt) {
        model.clear();
        graph.setGraphElements(Collections.<GraphElement> emptySet());
        graph.repaint();
      }
    };

    AbstractAction instrument = new AbstractAction("Instrument") {
      public void actionPerformed(ActionEvent evt) {
        InstrumentGUI.getInstance().show();
      }
    };

    JButton zoomOutButton = new JButton(zoomOut);
    this.zoomMode = new JToggleButton(zoomMode);
    JButton alignButton = new JButton(align);
    alignButton.setName("AlignButton");
    this.updateMode = new JToggleButton(update);
    JButton clearButton = new JButton(clear);
    JButton instrumentButton = new JButton(instrument);
    info = new JLabel("");
    graph = new GraphArea();
    // Starting window of 0..300 before any data is loaded.
    graph.setBeginning(0);
    graph.setEnd(300);
    graph.addDescriptionListener(new DescriptionListener() {
      public void showDescription(GraphElement element) {
        long duration = element.getEnd() - element.getBeginning();
        // Element times go straight into Date, so they are treated as epoch milliseconds.
        System.out.println(element.getDescription() + " (" + duration + " ms)\n" +
            element.getMessage() + "\n\n" + element.getStackTrace() + "\n" +
            "Start: " + new Date(element.getBeginning()) + "\n" +
            "End: " + new Date(element.getEnd()));
      }
    });
    graph.addHoverListener(new HoverListener() {
      public void mouseHovered(long position, GraphElement elementUnderMouse) {
        // The position is shown relative to the window start. With beginning 1000 and pointer time
        // 1250, the label reads "Position 250ms".
        info.setText("Position " + (position - graph.getBeginning()) + "ms: " + elementUnderMouse);
      }
    });
    JPanel mainArea = new JPanel();
    mainArea.setLayout(new BorderLayout());

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.add(zoomOutButton);
    buttonPanel.add(this.zoomMode);
    buttonPanel.add(alignButton);
    buttonPanel.add(updateMode);
    buttonPanel.add(clearButton);
    buttonPanel.add(instrumentButton);
    buttonPanel.add(info);
    mainArea.add(buttonPanel,BorderLayout.SOUTH);
    mainArea.add(graph,BorderLayout.CENTER);
    frame.add(mainArea);
    // Must come after the frame exists, because the menu bar is installed on it.
    createMenus();

    frame.pack();
    frame.setVisible(true);
  }

  public JFrame getJFrame() {
    return frame;
  }

  /**
   * align sets both ends from the elements, and the last setEnd then moves the end to the present.
   * The window therefore runs from the earliest element start to now.
   */
  public void update() {
    graph.setGraphElements(model.getElements());
    graph.setEnd(System.currentTimeMillis());
    graph.align();
    graph.setEnd(System.currentTimeMillis());
  }

  /**
   * True while the Update toggle is not pressed.
   */
  public boolean isFrozen() {
    return (!updateMode.isSelected());
  }


  /**
   * Open, Save and Quit get Ctrl accelerators, and Save as has none.
   */
  private void createMenus() {
    JMenuBar menuBar = new JMenuBar();
    //Build the first menu.
    JMenu menu = new JMenu("File");
    menu.setMnemonic(KeyEvent.VK_F);
    menuBar.add(menu);
    JMenuItem menuItem = new JMenuItem("Open", KeyEvent.VK_O);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openAction();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Save", KeyEvent.VK_S);
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveAction();
      }
    });
    menu.add(menuItem);
    menuItem = new JMenuItem("Save as...");
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveAsAction();
      }
    });
    menu.add(menuItem);
    menu.addSeparator();
    menuItem = new JMenuItem("Quit");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        quitAction();
      }
    });
    menu.add(menuItem);
    frame.setJMenuBar(menuBar);
  }

  /**
   * Imports into the same model the window shows. The file then becomes the Save target.
   */
  private void openAction() {
    int option = fileChooser.showOpenDialog(frame);
    if (option == JFileChooser.APPROVE_OPTION)
    {
      File file = fileChooser.getSelectedFile();
      try
      {
        GraphImporter graphImporter = new GraphImporter(model);
        graphImporter.importFromFile(file);
        lastSavedFile = file;
        update();
        // Aligning again after update moves the window end back from now to the latest element
        // end.
        graph.align();
      }
      catch (ExternalException e)
      {
        String msg = "Could not open file " + file;
        logger.error(msg, e);
        Dialogs.getInstance().showError(frame, msg, e);
      }
    }
  }

  private void saveAction() {
    if (lastSavedFile == null) {
      saveAsAction();
    }
    else {
      saveToFile(lastSavedFile);
    }
  }

  /**
   * If the user declines to overwrite an existing file, nothing is saved and lastSavedFile stays
   * as it was.
   */
  private void saveAsAction() {
    int option = fileChooser.showSaveDialog(frame);
    if (option == JFileChooser.APPROVE_OPTION)
    {
      File file = fileChooser.getSelectedFile();
      if (file.exists())
      {
        boolean doOverwrite = Dialogs.getInstance().showYesNo(frame,
            "The chosen file " + file.getName() + " already exists.\nDo you want to overwrite?",
            "File already exists",
            "Yes",
            "No");
        if (!doOverwrite)
        {
          return;
        }
      }
      // The target is recorded before writing, so a later Save goes to this file even if this
      // write fails.
      lastSavedFile = file;
      saveToFile(lastSavedFile);
    }
  }

  private void quitAction() {
    // Quits at once, with no prompt about unsaved data.
    System.exit(0);
  }

  /**
   * Errors are logged and shown to the user but not passed on to the caller.
   */
  private void saveToFile(File file) {
    try
    {
      GraphExporter graphExporter = new GraphExporter(model);
      graphExporter.exportToFile(file);
    }
    catch (ExternalException e)
    {
      String msg = "Could not save to file " + file;
      logger.error(msg, e);
      Dialogs.getInstance().showError(frame, msg, e);
    }
  }
}
