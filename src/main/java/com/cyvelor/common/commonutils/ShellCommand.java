/*
 * Runs shell commands in child processes, with output merged and discarded and only the exit code
 * reported. runCommandOnce starts a new sh or su process for each call, writes every command and
 * then exit, drains the output, waits for the exit status and destroys the process. Separately, a
 * lazily created singleton holds the streams of one long-lived non-root sh process started by its
 * constructor. releaseInstance tells that shell to exit and closes its streams.
 */
package com.cyvelor.common.commonutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShellCommand
{
	public enum UserTypeForRunCommandInShell
	{
		ROOT,
		NONROOT
	}
        /**
         * Created on the first getInstance call, whose constructor starts the non-root sh process
         * kept in the stream fields below.
         */
        private static ShellCommand mShellCommand = null;
        private DataOutputStream mNonRootDataOutputStream;
        private DataOutputStream mRootDataOutputStream;
        private DataInputStream mNonRootDataInputStream;
        private DataInputStream mRootDataInputStream;
        
        public static ShellCommand getInstance()
        {
            if(mShellCommand == null)
            {
                mShellCommand = new ShellCommand();
            }
            return mShellCommand;
        }
        
        public static void releaseInstance()
        {
        	// Because this goes through getInstance, a shell is started and then at once told to
        	// exit if no instance existed yet.
        	ShellCommand cmd = getInstance();
        	cmd.releaseShell();
        }
        
        private void releaseShell()
        {
    		try
			{
    			// Writing exit lets the shell end on its own before its pipes are closed; any
    			// failure here, including streams left null when the shell failed to start, is
    			// caught and printed.
    			mNonRootDataOutputStream.writeBytes("exit\n");
    			mNonRootDataOutputStream.flush();
    			mNonRootDataOutputStream.close();
    			mNonRootDataInputStream.close();
    			// The root streams need a null check because createShellInstances only creates the
    			// non-root shell.
    			if(mRootDataOutputStream != null)
    			{
    				mRootDataOutputStream.writeBytes("exit\n");
    				mRootDataOutputStream.flush();
    				mRootDataOutputStream.close();
    				mRootDataInputStream.close();
    			}
			}
            catch (Exception e)
			{
				e.printStackTrace();
			}
        }
        
        private ShellCommand()
        {
            super();
            createShellInstances();
        }

        private void createShellInstances()
        {
            createNonRootShellInstance();
        }

        private void createNonRootShellInstance()
        {
                try
                {
                        // Earlier streams are closed before new ones replace them, so a repeat
                        // call does not leave the old pipes open.
                        if (mNonRootDataOutputStream != null)
                        {
                                mNonRootDataOutputStream.close();
                        }
                        if (mNonRootDataInputStream != null)
                        {
                                mNonRootDataInputStream.close();
                        }
                        
                        final String doCommand = "sh";
                        // Merging stderr into stdout means a single stream carries all of the
                        // shell's output.
                        final Process process = new ProcessBuilder().command(doCommand).redirectErrorStream(true).start();
                        mNonRootDataOutputStream = new DataOutputStream(process.getOutputStream());
                        mNonRootDataInputStream = new DataInputStream(process.getInputStream());
                }
                catch (IOException e)
                {
                        e.printStackTrace();
                }
        }
        
        public static int runShellCommandsUnderRoot(String... command)
        {
            return runCommandOnce(UserTypeForRunCommandInShell.ROOT, command);
        }
        
        public static int runShellCommandsUnderNonRoot(String... command)
        {
            return runCommandOnce(UserTypeForRunCommandInShell.NONROOT, command);
        }

        // each command is written to the shell on its own line
        // return value is the shell's exit code, -1 on NumberFormatException, 255 on other errors
        public static int runCommandOnce(UserTypeForRunCommandInShell userType, String... commands)
        {
           int rc = 255;
           Process process = null;
            final String doCommand;
            if(userType == UserTypeForRunCommandInShell.NONROOT)
            {
            	doCommand = "sh";
            }
            else
            {
            	// If su cannot be started, start throws IOException and 255 is returned.
            	doCommand = "su";
            }
        	try
			{
                    process = new ProcessBuilder().command(doCommand).redirectErrorStream(true).start();
                    DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());
                    
                    for(String command:commands)
                    {
                    	dataOutputStream.writeBytes(command + "\n");
                    }
                    // The trailing exit ends the shell after the last command, so the read loop
                    // reaches end of stream; with no argument, exit uses the last command's
                    // status, so commands "ls" then "false" give rc 1.
                    dataOutputStream.writeBytes("exit\n");
                    dataOutputStream.flush();
                    
                    // The output is read to its end, so a command that writes more than the pipe
                    // buffer holds cannot block the child and hang this wait.
                    byte[] output = new byte[4096];
                    // The bytes read are thrown away; callers only get the exit code.
                    while (process.getInputStream().read(output) != -1) {
                    }
                    rc = process.waitFor();
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				rc = -1;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				rc = 255;
			}
		catch (Exception e)
		{
			e.printStackTrace();
			rc = 255;
		}
			finally
			{
				// Runs on every path once the process has started, so no child outlives the call.
				if(process != null)
				{
					process.destroy();
				}
			}
           return rc;
        }
}
