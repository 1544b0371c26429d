/*
 * Picks a push-to-talk source by name and lists the names the drivers offer. getPTTSource asks
 * each driver class in a fixed order (Imtradex, KD01M, KD01, space bar) for its available names
 * and builds the first one whose list holds the requested name. A driver whose query throws is
 * logged and skipped. getAvailablePTTSources builds the selection list from "Auto" followed by
 * every driver's names, queried with the space bar first.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PTTSourceFactory {

    private static final Logger logger = Logger.getLogger("Main");

    /**
     * Matching is an exact, case-sensitive contentEquals. "Auto" matches any driver that reports
     * at least one name, so with "Auto" and one Imtradex port an ImtradexPTTSource is returned and
     * the later drivers are never queried. If nothing matches, NotRightPortException carries the
     * requested name.
     */
    public static PTTSource getPTTSource(String PTTSource) throws Exception {
        try {
            String[] list = ImtradexPTTSource.getAvailablePTTSources();
            for (String l : list) {
                if (l.contentEquals(PTTSource) || PTTSource.contentEquals("Auto")) {
                    return new ImtradexPTTSource();
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Init PTTSource problem ex: {0}", ex);
        }
        try {

            String[] list = KD01MPTTSource.getAvailablePTTSources();
            for (String l : list) {
                if (l.contentEquals(PTTSource) || PTTSource.contentEquals("Auto")) {
                    return new KD01MPTTSource();
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Init PTTSource problem ex: {0}", ex);
        }
        try {
            String[] list = KD01PTTSource.getAvailablePTTSources();
            for (String l : list) {
                if (l.contentEquals(PTTSource) || PTTSource.contentEquals("Auto")) {
                    // Only this driver is given the requested name, so with "Auto" it receives the
                    // literal "Auto" rather than an entry from its list.
                    return new KD01PTTSource(PTTSource);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Init PTTSource problem ex: {0}", ex);
        }
        try {
            String[] list = SpaceButtonPTTSource.getAvailablePTTSources();
            for (String l : list) {
                if (l.contentEquals(PTTSource) || PTTSource.contentEquals("Auto")) {
                    return new SpaceButtonPTTSource();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Init PTTSource problem ex: {0}", ex);
        }
        throw new NotRightPortException("Not right port: " + PTTSource);
    }

    /**
     * Sizes the result once with copyOf, which also copies first, then places each rest array at a
     * running offset. Example: ["Auto"] and ["a","b"] give ["Auto","a","b"].
     */
    private static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * The result always starts with "Auto"; if every driver query fails it is just ["Auto"].
     */
    public static String[] getAvailablePTTSources() {
        List<String[]> pttSources = new LinkedList<>();
        String[] ret = new String[1];
        ret[0]="Auto";
        try {
            String[] sb = SpaceButtonPTTSource.getAvailablePTTSources();
            pttSources.add(sb);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Can''t init SpaceButtonPTTSource with ex: {0}", ex);
        }
        try {
            String[] imtradex = ImtradexPTTSource.getAvailablePTTSources();
            pttSources.add(imtradex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Can''t init ImtradexPTTSource with ex: {0}", ex);
        }
        try {
            String[] KD01M = KD01MPTTSource.getAvailablePTTSources();
            pttSources.add(KD01M);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Can''t init KD01MPTTSource with ex: {0}", ex);
        }
        try {
            String[] KD01 = KD01PTTSource.getAvailablePTTSources();
            pttSources.add(KD01);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Can''t init KD01PTTSource with ex: {0}", ex);
        }
        for (String[] item : pttSources) {
            ret = concatAll(ret, item);

        }
        return ret;
    }

}
