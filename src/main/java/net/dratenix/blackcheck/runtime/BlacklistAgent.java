package net.dratenix.blackcheck.runtime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.dratenix.blackcheck.config.Setup;

public class BlacklistAgent {
  public static String checkHost(Setup setup, String hostname) {
    // Output lines are joined with no separator, so a multi-line JSON reply still parses but loses
    // its line breaks.
    String output = "";
    try {
      // stderr is discarded and stdout read to its end before waiting, so a long output cannot fill a pipe
      Process proc = new ProcessBuilder(buildCommand(setup.agent, hostname)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      try (BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
        String line;
        while ((line = read.readLine()) != null) {
          output += line;
        }
        // stdout is read to its end before waiting, so the wait only covers process exit.
        proc.waitFor();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException("Blacklist agent interrupted", e);
      } finally {
        // Runs on every exit path, including interruption and read errors, so the child process is
        // terminated before this method returns.
        proc.destroy();
      }
    } catch (IOException e) {
      throw new IllegalStateException("Blacklist agent failed: " + e.getMessage(), e);
    }
    return output;
  }

  // The agent command line is split on whitespace; the hostname is always passed as one argument
  private static String[] buildCommand(String agent, String hostname) {
    List<String> command = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(agent);
    while (tokenizer.hasMoreTokens()) {
      command.add(tokenizer.nextToken());
    }
    // String.valueOf turns a null hostname into the argument text "null".
    command.add(String.valueOf(hostname));
    return command.toArray(new String[0]);
  }
}
