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
    String stringBuilder = new String();
    try {
      Process proc = Runtime.getRuntime().exec(buildCommand(setup.agent, hostname));
      BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
      try {
        proc.waitFor();
      } catch (InterruptedException e) {
        stringBuilder += e.getMessage();
      }
      while (read.ready()) {
        stringBuilder += read.readLine();
      }
    } catch (IOException e) {
      stringBuilder += e.getMessage();
    }
    return stringBuilder;
  }

  // The agent command line is split on whitespace; the hostname is always passed as one argument
  private static String[] buildCommand(String agent, String hostname) {
    List<String> command = new ArrayList<>();
    StringTokenizer tokenizer = new StringTokenizer(agent);
    while (tokenizer.hasMoreTokens()) {
      command.add(tokenizer.nextToken());
    }
    command.add(String.valueOf(hostname));
    return command.toArray(new String[0]);
  }
}
