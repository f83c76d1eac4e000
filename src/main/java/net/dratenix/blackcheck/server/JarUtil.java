/*
 * Unpacks bundled resources onto disk. It finds where its own classes were loaded from. If that is
 * a folder, it walks the prefix sub-folder; otherwise it opens the location as a jar and scans
 * every entry name. Both paths send each file through copy, which creates the parent folders and
 * replaces existing files.
 */
package net.dratenix.blackcheck.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class JarUtil {

  private JarUtil() {
  }

  /**
   * Copies every resource under prefix, from the jar the program runs from (or from its classes
   * folder), into targetDir, keeping sub-folders and overwriting what is there.
   */
  public static void deployFilteredContent(String targetDir, String prefix) throws IOException, URISyntaxException {
    Path target = Paths.get(targetDir);
    Files.createDirectories(target);
    Path source = Paths.get(JarUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());

    if (Files.isDirectory(source)) {
      Path root = source.resolve(prefix);
      if (!Files.isDirectory(root)) {
        // Nothing under prefix means nothing to copy; this is not an error.
        return;
      }
      List<Path> files;
      try (Stream<Path> walk = Files.walk(root)) {
        // The list is gathered inside the try so that the walk's directory handles are closed
        // before any copy runs.
        files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
      }
      for (Path file : files) {
        copy(Files.newInputStream(file), target.resolve(root.relativize(file).toString()));
      }
      return;
    }

    try (JarFile jar = new JarFile(source.toFile())) {
      Enumeration<JarEntry> entries = jar.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
          // Entry names are cut at the prefix length, so with prefix "webapp/" the entry
          // "webapp/css/a.css" lands at targetDir/css/a.css.
          copy(jar.getInputStream(entry), target.resolve(entry.getName().substring(prefix.length())));
        }
      }
    }
  }

  private static void copy(InputStream in, Path destination) throws IOException {
    // copy owns the stream it is given and closes it, even when creating folders or copying fails.
    try (in) {
      Files.createDirectories(destination.getParent());
      Files.copy(in, destination, StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
