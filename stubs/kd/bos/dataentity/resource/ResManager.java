// Stand-in for the platform's ResManager: returns the text it is given, the one language there is.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
