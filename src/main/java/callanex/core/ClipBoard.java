/*
 * Acts as a single shared clipboard for station parameters. A caller first marks a selection,
 * either one parameter or a set, and then calls doCopy or doPaste. A single parameter is copied to
 * and from the system clipboard as text. A set is copied only into the internal copyed field, and
 * a later paste matches values by class.
 */
package callanex.core;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Set;

/**
 * Singleton for clipboard
 */
public class ClipBoard {

    private static ClipBoard instance = null;

    public static ClipBoard getInstance() {
        // The instance is created lazily on first use and reused after that.
        if (instance == null) {
            instance = new ClipBoard();
        }
        return instance;
    }

    /**
     * Holds either a StationParameter or a Set of them, and the doCopy and doPaste branches depend
     * on which one it is.
     */
    private Object selected = null;
    private Set<StationParameter> copyed = null;

    private ClipBoard() {}

    public void parameterSelected(StationParameter p) {
        selected = p;

    }
    
    public void parameterSelected(Set<StationParameter>  p) {
        selected = p;
    }

    public void doCopy() {
        if (selected != null) {
            if (selected instanceof StationParameter) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();
                StringSelection selection = new StringSelection(selected.toString());
                clipboard.setContents(selection, null);
            } else if (selected instanceof Set) {
                copyed = (Set) selected;
                // Clearing the selection means a doPaste that follows right away does nothing
                // until a new set is selected. The copied set stays available for repeated pastes.
                selected = null;
            }
        }
    }

    public void doPaste() {
        if (selected != null) {
            if (selected instanceof StationParameter) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Clipboard clipboard = toolkit.getSystemClipboard();
                Transferable c = clipboard.getContents(null);

                if (c != null) {
                    try {
                        StationParameter p = (StationParameter) selected;
                        Object data = c.getTransferData(DataFlavor.stringFlavor);
                        // A non-text clipboard or a value the parameter rejects is silently
                        // ignored.
                        p.setValue((String) data);
                    } catch (    UnsupportedFlavorException |
                            IOException|
                            IllegalArgumentException e) {
                    }
                }

            } else if (copyed != null && selected instanceof Set) {
                ((Set<StationParameter>) selected).stream().forEach(i -> {
                    // A copied value goes to a target only when the copied object is an instance
                    // of the target's class. The transfer uses toString and forced setValue, and a
                    // rejection is only printed.
                    copyed.stream().filter(j -> i.getClass().isInstance(j)).forEach(j -> {
                        try {
                            i.setValue(j.toString(), true);
                        } catch (IllegalArgumentException ex) {
                            System.err.println("ex: " + ex.getMessage());
                        }
                    });
                });
            }
        }
    }
}
