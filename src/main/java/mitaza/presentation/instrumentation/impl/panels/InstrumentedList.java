/*
 * Shows instrumentation settings in a Swing list backed by an InstrumentedListModel, and keeps
 * that model in step with an InstrumentationFacade through the settingsAdded and settingsRemoved
 * callbacks. A click on a row looks up the setting there and passes it to
 * InstrumentationSelection. setSelectedSetting works the other way, turning a setting chosen
 * elsewhere into the list's selection.
 */
package mitaza.presentation.instrumentation.impl.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JScrollPane;

import mitaza.instrumentation.InstrumentationFacade;
import mitaza.instrumentation.InstrumentationListener;
import mitaza.instrumentation.settings.Setting;
import mitaza.presentation.instrumentation.impl.InstrumentedListModel;

public class InstrumentedList implements InstrumentationListener
{
  private final InstrumentedListModel instrumentedListModel = new InstrumentedListModel();
  private final JList instrumentedList = new JList(instrumentedListModel);

  public InstrumentedList(InstrumentationFacade instrumentationFacade, final InstrumentationSelection instrumentationSelection)
  {
    MouseAdapter listener = new MouseAdapter()
    {

      public void mouseClicked(MouseEvent e)
      {
        // JList.locationToIndex returns the nearest row, so a click below the last row picks the
        // last setting.
        int pos = instrumentedList.locationToIndex(e.getPoint());
        Setting setting = instrumentedListModel.getElementAt(pos);
        instrumentationSelection.showSetting(setting);
      }
    };

    instrumentedList.addMouseListener(listener);

    // Field initialisers have already run here, so a callback that arrives at once finds the model
    // in place.
    instrumentationFacade.addListener(this);
  }

  public void setSelectedSetting(Setting activeSetting)
  {
    // The true argument scrolls the row into view. A setting not in the list clears the selection,
    // so an old row does not stay highlighted.
    if (instrumentedListModel.contains(activeSetting))
    {
      instrumentedList.setSelectedValue(activeSetting, true);
    }
    else
    {
      instrumentedList.clearSelection();
    }
  }

  public int[] getSelectedIndices()
  {
    return instrumentedList.getSelectedIndices();
  }

  public Setting getElementAt(int i)
  {
    return instrumentedListModel.getElementAt(i);
  }

  public int getSize()
  {
    return instrumentedListModel.getSize();
  }

  public JScrollPane createPanel()
  {
    return new JScrollPane(instrumentedList);
  }

  public void settingsAdded(Set<Setting> newSettings)
  {
    instrumentedListModel.addSettings(newSettings);
  }

  public void settingsRemoved(Set<Setting> removedSettings)
  {
    instrumentedListModel.removeSettings(removedSettings);
  }
}
