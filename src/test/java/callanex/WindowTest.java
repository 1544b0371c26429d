/*
 * Exercises the application's window and the shared parameter set. The first test starts the real
 * application and finds its frame. Every other test first calls open, which builds default tabs
 * for one radio, and then checks parameter numbering, XML save and load, copying a channel row,
 * key handling, input checks and greying rules. Anything that reads or changes Swing components
 * goes through onEdt, so it runs on the event thread as the window's own handlers do.
 */
package callanex;

import static callanex.RadioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

import callanex.core.ClipBoard;
import callanex.core.ExchangeProtocol;
import callanex.core.ExchangeProtocolFactory;
import callanex.core.ParametersHashSet;
import callanex.core.StationParameter;
import callanex.core.XmlParametersReader;
import callanex.core.XmlParametersWriter;
import callanex.gui.JTextFieldInputVerifier;

/**
 * The window: its start, and the rules its tabs, files, clipboard and input checks rest on.
 */
public class WindowTest {

    /**
     * Depth-first in component order: each child is tested before its own children and before the
     * next sibling, so the first match in that order wins. Returns null when nothing in the tree
     * matches.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void startsInTheSkinAndShowsTheChosenRadiosTabs() throws Exception {
        // main returns before the window is shown, so the frame is polled for up to 150 × 100 ms =
        // 15 s until one titled "RK-PROG" is showing.
        CallaNexApp.main(new String[0]);
        Frame main = null;
        for (int i = 0; i < 150 && main == null; i++) {
            TimeUnit.MILLISECONDS.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "RK-PROG".equals(f.getTitle())) {
                    main = f;
                }
            }
        }
        assertNotNull("the main window did not open", main);
        assertTrue(UIManager.getLookAndFeel().getClass().getName().endsWith("SubstanceOfficeBlack2007LookAndFeel"));
        final Frame frame = main;
        // The first JComboBox the search reaches is taken as the radio chooser; its 12 items are
        // the selectable radio models.
        onEdt(() -> {
            @SuppressWarnings("unchecked")
            JComboBox<String> radios = find(frame, JComboBox.class);
            assertEquals(12, radios.getItemCount());
            radios.setSelectedItem("Аргут А-44");
        });
        // Gives the selection handlers half a second to rebuild the tabs before they are counted.
        TimeUnit.MILLISECONDS.sleep(500);
        onEdt(() -> {
            JTabbedPane tabs = find(frame, JTabbedPane.class);
            // Twelve banks of 16 channels make 192, so the last tab, at index 12, holds channels
            // 177 to 192.
            assertEquals("general settings and 12 banks", 13, tabs.getTabCount());
            assertEquals("Каналы 177-192", tabs.getTitleAt(12));
        });
    }

    @Test
    public void switchingRadiosNumbersParametersFromOneAgain() {
        // Three radios are opened in a row to check that switching renumbers from one and leaves
        // no parameters behind from earlier radios.
        open("A53");
        open("G44");
        open("A23N");
        assertEquals(1, ParametersHashSet.getInstance().stream()
                .filter(p -> p.getClass().getSimpleName().equals("BeepStationParameter")).count());
        // param throws an AssertionError when a key is missing, so these two lookups are
        // themselves the check that channel 16 exists.
        param("ChannelScanOnOffStationParameter:16");
        param("BusyLockStationParameter:16");
        // The G44's five VOX levels stay its own.
        assertEquals(11, param("VOXLevelStationParameter:1").getSuggest().length);
        // An id the factory does not know yields null rather than a protocol.
        assertNull("a stale radio type", new ExchangeProtocolFactory().getExchangeProtocolForRadio("A99", LISTENER));
    }

    @Test
    public void saveThenOpenBringsTheValuesBack() throws Exception {
        open("A23N");
        set("UHFRxFrequencyStationParameter:5", "450,5");
        set("VOXLevelStationParameter:1", "8");
        // After the file is written, the radio is opened again to reset every value to its
        // default, so the assertions can only pass if the values come back from the file.
        File f = File.createTempFile("settings", ".xml");
        new XmlParametersWriter().write(f.getPath(), ParametersHashSet.getInstance());
        open("A23N");
        onEdt(() -> new XmlParametersReader().read(f.getPath(), ParametersHashSet.getInstance()));
        // "450,5" is typed with a comma as the decimal mark, in MHz, and is stored in Hz: 450.5 ×
        // 1 000 000 = 450 500 000.
        assertEquals(450500000, get("UHFRxFrequencyStationParameter:5"));
        assertEquals("8", param("VOXLevelStationParameter:1").toString());
        f.delete();
    }

    @Test
    public void copyAndPasteCopyAChannelRow() {
        open("A23N");
        set("UHFRxFrequencyStationParameter:1", "445,5");
        set("ChannelBWStationParameter:1", "1");
        // Each set holds the same two columns, one for channel 1 and one for channel 2, so the
        // paste maps column to column.
        java.util.Set<StationParameter> row1 = new java.util.HashSet<>(), row2 = new java.util.HashSet<>();
        for (String c : new String[]{"UHFRxFrequency", "ChannelBW"}) {
            row1.add(param(c + "StationParameter:1"));
            row2.add(param(c + "StationParameter:2"));
        }
        // The clipboard works on the current selection, so the order has to be: select the source
        // row, copy, select the target row, paste.
        onEdt(() -> {
            ClipBoard.getInstance().parameterSelected(row1);
            ClipBoard.getInstance().doCopy();
            ClipBoard.getInstance().parameterSelected(row2);
            ClipBoard.getInstance().doPaste();
        });
        assertEquals(445500000, get("UHFRxFrequencyStationParameter:2"));
        assertEquals(get("ChannelBWStationParameter:1"), get("ChannelBWStationParameter:2"));
    }

    /**
     * Hands a key event to the field's key listeners and tells whether one of them consumed it.
     */
    private static boolean key(JTextField f, int id, int code) {
        // The listeners are called directly instead of going through AWT dispatch, so the event
        // can only be consumed by the field's own key listeners.
        KeyEvent e = new KeyEvent(f, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : f.getKeyListeners()) {
            if (id == KeyEvent.KEY_PRESSED) l.keyPressed(e); else l.keyReleased(e);
        }
        return e.isConsumed();
    }

    @Test
    public void controlReleasedDuringASelectionEndsTheCopyCombination() {
        open("A23N");
        onEdt(() -> {
            JTextField f = (JTextField) param("UHFRxFrequencyStationParameter:1").getGUIComponent();
            // Control goes up while text is selected and the selection is then cleared; a plain C
            // afterwards must not be consumed as a copy.
            key(f, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
            f.selectAll();
            key(f, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
            f.select(0, 0);
            assertFalse("a plain C copied the row", key(f, KeyEvent.KEY_PRESSED, KeyEvent.VK_C));
        });
    }

    @Test
    public void typedValuesAreCheckedAndCarriedToTheirTwins() {
        open("A23N");
        onEdt(this::typedValues);
        open("G44");
        // onEdt rethrows a RuntimeException thrown on the event thread as it is, so the
        // parameter's IllegalArgumentException reaches this catch.
        try {
            set("PTTZTV68TimeoutStationParameter:1", "1 мин");
            fail("a timeout that is no number was accepted");
        } catch (IllegalArgumentException ex) {
            // The rejected text leaves the timeout at its previous value of 60.
            assertEquals(60, get("PTTZTV68TimeoutStationParameter:1"));
        }
    }

    private void typedValues() {
        StationParameter rx = param("UHFRxFrequencyStationParameter:4");
        JTextField field = new JTextField("999");
        // The verifier is driven directly, without focus changes. "999" is outside the range, so
        // the parameter keeps its default of 433 075 000.
        JTextFieldInputVerifier verifier = new JTextFieldInputVerifier(field, rx);
        assertFalse("out of range", verifier.verify(field));
        assertEquals(433075000, rx.getValue());
        // 446,00625 MHz is 446 006 250 Hz.
        field.setText("446,00625");
        assertTrue(verifier.verify(field));
        assertEquals(446006250, rx.getValue());
        // A receive frequency and tone typed in a row are carried to the transmit ones.
        assertEquals(446006250, get("UHFTxFrequencyStationParameter:4"));
        param("RxToneDCSStationParameter:4").setValue(param("RxToneDCSStationParameter:4").getSuggest()[6]);
        assertEquals(param("RxToneDCSStationParameter:4").toString(), param("TxToneDCSStationParameter:4").toString());
        try {
            // 446,003 MHz is not on the channel step, so setValue throws and the transmit
            // frequency keeps the value carried over from the receive one.
            param("UHFTxFrequencyStationParameter:4").setValue("446,003");
            fail("an off-grid transmit frequency was accepted");
        } catch (IllegalArgumentException ex) {
            assertEquals(446006250, get("UHFTxFrequencyStationParameter:4"));
        }
        // Scaled up by decades, an on-grid frequency stays on the step.
        field.setText("4,46025");
        // 4,46025 is taken as MHz, 4 460 250 Hz, and is scaled by 100 to 446 025 000, which is on
        // the step.
        assertTrue(verifier.verify(field));
        assertEquals(446025000, rx.getValue());
    }

    @Test
    public void dmrChannelModeGreysTheColourCodes() {
        ExchangeProtocol p = open("DR25-DMR");
        onEdt(this::channelMode);
        // The DMR protocol is shut down at the end of the test.
        p.deInit();
    }

    private void channelMode() {
        // Mode "1" disables both colour-code fields of channel 3; mode "2" enables them again.
        param("ChannelModeDR1000StationParameter:3").setValue("1");
        assertFalse(param("RxCcDR25DMRStationParameter:3").getGUIComponent().isEnabled());
        assertFalse(param("TxCcDR25DMRStationParameter:3").getGUIComponent().isEnabled());
        param("ChannelModeDR1000StationParameter:3").setValue("2");
        assertTrue(param("RxCcDR25DMRStationParameter:3").getGUIComponent().isEnabled());
    }
}
