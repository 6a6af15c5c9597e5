/*
 * Runs batches of shell commands in child processes, and also keeps a singleton that holds an
 * interactive sh process. The static runCommands starts sh or su, writes each command on its own
 * line followed by exit, reads the merged output to its end and returns the exit code. runAsUser
 * and runAsRoot call runCommands with the matching privilege level. getInstance creates the
 * singleton lazily, and its constructor starts sh through init. shutdown sends exit to that shell
 * and closes its streams.
 */
package com.cyvelor.common.commonutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShellExecutor {

    /**
     * Set on the first getInstance call; shutdown does not clear it.
     */
    private static ShellExecutor instance;

    public enum PrivilegeLevel {
        ROOT, NONROOT
    }

    /**
     * Pipes to the persistent sh started by startShell; closeShells is where they are written to
     * and closed.
     */
    private DataOutputStream shellStdin;
    private DataInputStream shellStdout;

    private ShellExecutor() {
        init();
    }

    /**
     * Any earlier pipes are closed before a new sh starts, and stderr is merged into stdout so one
     * stream carries all output. If start fails, the error is printed and the fields keep the old
     * closed streams, or stay null.
     */
    private void startShell() {
        try {
            if (shellStdin != null)
                shellStdin.close();
            if (shellStdout != null)
                shellStdout.close();
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("sh").redirectErrorStream(true);
            Process shellproc = pb.start();

            shellStdin = new DataOutputStream(shellproc.getOutputStream());
            shellStdout = new DataInputStream(shellproc.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ShellExecutor getInstance() {
        if (instance == null)
            instance = new ShellExecutor();
        return instance;
    }

    /**
     * Sending exit lets each shell end by itself before its pipes close. The root pipes are
     * handled only when rootStdin is non-null. If a call throws, the error is printed and the
     * closes after it are skipped.
     */
    private void closeShells() {
        try {
            shellStdin.writeBytes("exit\n");
            shellStdin.flush();
            shellStdin.close();
            shellStdout.close();
            if (rootStdin != null) {
                rootStdin.writeBytes("exit\n");
                rootStdin.flush();
                rootStdin.close();
                rootStdout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DataOutputStream rootStdin;
    private DataInputStream rootStdout;

    /**
     * Each call starts its own process, separate from the singleton's shell. The result is the
     * process exit code; it stays 255 when an IOException or other exception occurs before waitFor
     * returns, and becomes -1 on NumberFormatException. For example, runAsUser("ls") writes "ls\n"
     * then "exit\n".
     */
    public static int runCommands(PrivilegeLevel level, String... commands) {
        int resultCode = 255;
        Process process = null;
        try {
            String cmd;
            if (level == PrivilegeLevel.NONROOT) {
                cmd = "sh";
            } else {
                cmd = "su";
            }
            ProcessBuilder pb = new ProcessBuilder();
            // su is started with no arguments, so the commands run in its shell as they are fed
            // over stdin.
            pb.command(cmd).redirectErrorStream(true);
            process = pb.start();

            DataOutputStream stdin = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                stdin.writeBytes(command + "\n");
            }
            // The trailing exit ends the shell after the last command, so the read loop reaches
            // end of stream and waitFor can return.
            stdin.writeBytes("exit\n");
            stdin.flush();

            // The output is read to its end, so the child never blocks on a full pipe.
            byte[] output = new byte[4096];
            while (process.getInputStream().read(output) != -1) {
            }
            resultCode = process.waitFor();
        } catch (NumberFormatException e) {
            resultCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy runs on every path, including after a normal exit, so a process is not left
            // running after an exception.
            if (process != null) {
                process.destroy();
            }
        }
        return resultCode;
    }

    private void init() {
        startShell();
    }

    /**
     * Goes through getInstance, so calling it before any other use first starts a shell and then
     * exits it at once.
     */
    public static void shutdown() {
        ShellExecutor.getInstance().closeShells();
    }

    public static int runAsUser(String... commands) {
        return runCommands(PrivilegeLevel.NONROOT, commands);
    }

    public static int runAsRoot(String... commands) {
        return runCommands(PrivilegeLevel.ROOT, commands);
    }
}
