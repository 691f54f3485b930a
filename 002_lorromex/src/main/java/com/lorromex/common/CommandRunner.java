/*
 * Starts an external command as soon as it is constructed and gives the caller its standard input
 * and output. The command string is split on whitespace; escapeArgument() lets an argument with
 * spaces travel as one token. A separate thread drains standard error, logging each line unless
 * logging is off or the line contains an ignore pattern.
 */
package com.lorromex.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CommandRunner
{
  private String command;
  private File workingDir;
  private boolean logOutput;
  private String[] environment;
  Process process;
  private List ignorePatterns=new ArrayList();

  /**
   * Each whitespace character becomes the marker that startProcess() turns back into a space, so
   * on a non-Windows system "my file.mp4" becomes "my-!SPACE!-file.mp4" and stays one argument; on
   * Windows it is also wrapped in quotes.
   */
  public static String escapeArgument(String arg)
  {
      if (OsInfo.isWindows()) arg="\""+arg+"\"";
      return arg.replaceAll("\\s","-!SPACE!-");
  }

  public CommandRunner(String command,File workingDir,boolean logOutput) throws IOException
  {
     this.command=command;
     this.workingDir=workingDir;
     this.logOutput=logOutput;
     // The child gets a copy of the current environment, written as KEY=VALUE strings.
     this.environment=new String[System.getenv().size()];
     int i=0;
     for (Iterator it=System.getenv().entrySet().iterator();it.hasNext();)
     {
         Map.Entry m=(Map.Entry)it.next();
         this.environment[i++]=m.getKey()+"="+m.getValue();
     }
     // The process starts here, so the command runs even if no other method is called.
     startProcess();
  }

  /**
   * Patterns are substring matches and apply only to lines read after they are added, since the
   * error thread is already running.
   */
  public void addIgnorePattern(String pattern)
  {
      ignorePatterns.add(pattern);
  }

  private void startProcess() throws IOException
  {
    final long startTime=System.currentTimeMillis();
    Logger.debug((Object) ("Running command: "+command));

    StringTokenizer t=new StringTokenizer(command);
    String[] commandParts=new String[t.countTokens()];
    int i=0;
    while (t.hasMoreTokens())
    {
        String part=t.nextToken();
        // Restores the spaces encoded by escapeArgument(); an encoded tab also comes back as a
        // space.
        part=part.replace("-!SPACE!-"," ");
        commandParts[i++]=part;
    }

    Logger.debug((Object) ("Command parts: "+Arrays.toString(commandParts)+" (len: "+commandParts.length+")"));

    process=Runtime.getRuntime().exec(commandParts,environment,workingDir);

    // Standard error is read on its own thread; standard output is left for the caller to read
    // through getStdout().
    Thread stderrRedirectThread=new Thread(new ErrorStreamRedirector(this,startTime));
    stderrRedirectThread.start();
  }

  public void destroy()
  {
      process.destroy();
  }

  public OutputStream getStdin()
  {
      return process.getOutputStream();
  }

  public InputStream getStdout()
  {
      return process.getInputStream();
  }

  public void waitForExit() throws InterruptedException
  {
     process.waitFor();
  }

  /**
   * Reads until end of stream, so it returns only when the process closes the stream, and closes
   * the stream afterwards even if a read fails.
   */
  void redirectStream(InputStream sourceStream) throws IOException
  {
    BufferedReader reader=new BufferedReader(new InputStreamReader(sourceStream));
    try
    {
      String line;
      while ((line=reader.readLine())!=null)
      {
          if (this.logOutput&&!isIgnored(line))
          {
              Logger.debug((Object) line);
          }
      }
    }
    finally
    {
      sourceStream.close();
    }
  }

  private boolean isIgnored(String line)
  {
      for (Iterator i=ignorePatterns.iterator();i.hasNext();)
      {
          String p=(String)i.next();
          if (line.contains(p))
          {
              return true;
          }
      }
      return false;
  }


}
