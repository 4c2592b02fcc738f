package com.ibm.ralsalor.install.common;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * This class contains utility methods involving SSH.
 */
public class SSHUtil {

  public static final int SSH_PORT = 22;
  private static final int SSH_CONNECT_TIMEOUT = 60; // seconds
  private static final boolean sshVerbose = false;

  /**
   * This configuration is shared by every session and built once, on the first call. Access is not
   * synchronized.
   */
  private static JSch clientConfiguration = null;

  /**
   * Lazily creates the shared client configuration.
   */
  private static JSch getSSHClientConfiguration() throws JSchException {
    if (clientConfiguration == null) {
      clientConfiguration = new JSch();
      // Pick up the client's RSA and DSA private keys, if available, as well as the known hosts file
      clientConfiguration.setKnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts").toString()); //$NON-NLS-1$ //$NON-NLS-2$
      File userPrivateRSAKeys = new File(System.getProperty("user.home"), ".ssh/id_rsa"); //$NON-NLS-1$ //$NON-NLS-2$
      // Identities are added only if the key file exists. Otherwise, authentication relies on the
      // password alone.
      if (userPrivateRSAKeys.exists())
        clientConfiguration.addIdentity(userPrivateRSAKeys.toString());
      File userPrivateDSAKeys = new File(System.getProperty("user.home"), ".ssh/id_dsa"); //$NON-NLS-1$ //$NON-NLS-2$
      if (userPrivateDSAKeys.exists())
        clientConfiguration.addIdentity(userPrivateDSAKeys.toString());
    }
    return clientConfiguration;
  }

  /**
   * Open an ssh session to a host. The caller is responsible of disconnecting the session. Not thread safe.
   */
  public static Session createSSHSession(String userName, String userPassword, String hostName)
    throws JSchException {
    final Session session;
    session = getSSHClientConfiguration().getSession(userName, hostName, SSH_PORT);
    session.setPassword(userPassword);
    // The connect timeout is 60 s × 1000 = 60000 ms.
    session.connect(SSH_CONNECT_TIMEOUT * 1000); // milliseconds
    return session;
  }

  public static class RemoteExecResult {
    public String output; // text sent to stdout by the remote program
    public String error; // text sent to stderr by the remote program
    public int exitStatus; // exit status of the remote program
    public JSchException exception; // but if an exception happened, it stops here
  }

  /**
   * Runs a command on the remote host.
   * 
   * Usage example:
   * 
   * <pre>
   * RemoteExecResult result = SSHExec(&quot;df / /tmp&quot;, null, session);
   * if (result.exception != null)
   *   ... report exception ...
   * else {
   *   if (result.exitStatus != 0)
   *     ... report command failure ...
   *   else
   *     ... process result.output ...
   * }
   * </pre>
   * 
   * @param command
   *          the command line to be run on the remote host
   * @param input
   *          if not null, the contents of this stream are piped into the remote command's standard input
   * @param session
   *          the session to the remote host. The caller is responsible for creating it, and closing it.
   */
  public static RemoteExecResult SSHExec(String command, InputStream input, Session session) {
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ByteArrayOutputStream error = new ByteArrayOutputStream();
      int exitStatus = 255; // unknown

      // On a JSchException from here on, the catch below returns a result with only the exception
      // set: output and error null, exitStatus 0.
      ChannelExec channel = (ChannelExec) session.openChannel("exec"); //$NON-NLS-1$
      try {
        channel.setCommand(command);

        // Connect stdin and stdout to the remote process.
        channel.setInputStream(input);
        channel.setOutputStream(output);
        channel.setErrStream(error);

        channel.connect(SSH_CONNECT_TIMEOUT * 1000); // milliseconds

        // wait for the operation to complete
        while (!channel.isClosed()) {
          try {
            Thread.sleep(100); // milliseconds
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            break;
          }
        }
        exitStatus = channel.getExitStatus();
      } finally {
        // The channel is always disconnected, even on failure. The session stays open for the
        // caller.
        channel.disconnect();
      }

      // we now have the output in binary, convert to string
      String outputString = ""; //$NON-NLS-1$
      String errorString = ""; //$NON-NLS-1$
      try {
        // warning: converting bytes to string depends on the server's usual encoding, we can't be sure here it's in UTF-8
        outputString = new String(output.toByteArray(), "windows-1252"); //$NON-NLS-1$
        errorString = new String(error.toByteArray(), "windows-1252"); //$NON-NLS-1$
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      RemoteExecResult result = new RemoteExecResult();
      result.output = outputString;
      result.error = errorString;
      result.exitStatus = exitStatus;
      return result;
    } catch (JSchException e) {
      e.printStackTrace();
      RemoteExecResult result = new RemoteExecResult();
      result.exception = e;
      return result;
    }
  }

  /**
   * Runs a command on the remote host in a session of its own.
   * 
   * Unlike SSHExec, this method handles all problems internally. It returns the command output, or <code>null</code>
   * if the session could not be opened or the execution failed. The exit status of the command is not checked.
   */
  public static String getSSHCommandOutput(String command, String userName, String userPassword, String hostName) {
    Session session;
    try {
      session = createSSHSession(userName, userPassword, hostName);
    } catch (JSchException e) {
      e.printStackTrace();
      return null;
    }
    try {
      // No input is piped to the remote command.
      RemoteExecResult result = SSHUtil.SSHExec(command, null, session);
      if (result.exception != null) {
        result.exception.printStackTrace();
        return null; // may be "communication error"
      } else {
        // Output is returned even for a non-zero exit status, and stderr is discarded.
        return result.output;
      }
    } finally {
      // The session is closed here on every path, because it was opened by this method.
      session.disconnect();
    }
  }

  /**
   * Quote the given argument so that it can be inserted into a command line executed by the given kind of shell.
   */
  public static String commandArgumentQuote(String arg, boolean isWindowsCmdExe) {
    if (isWindowsCmdExe) {
      // cmd.exe: enclose in double quotes; an embedded double quote is doubled, and a % sign is
      // escaped with ^ outside the quotes, so that no variable is expanded
      return "\"" + arg.replace("\"", "\"\"").replace("%", "\"^%\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    } else {
      // Non-Windows shells get their quoting from UnixUtil.shellQuote.
      return UnixUtil.shellQuote(arg);
    }
  }
}
