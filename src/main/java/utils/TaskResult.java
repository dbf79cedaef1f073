package utils;

/**
 * What a background step hands back to its onPostExecute: the error it met, or null.
 */
public class TaskResult {
    public Exception error;
}
