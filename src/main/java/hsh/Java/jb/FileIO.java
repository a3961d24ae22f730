package hsh.Java.jb;

/**
 * The same static file helpers under the name PluginManager uses.
 */
public class FileIO extends FileUtils {
}
