/*
 * Receives row progress: begin, the total row count, then each written row.
 */
package app.progress;

public interface ProgressListener {

	public void setTotalRows(int total);

	public void begin();

	public void rowWritten();
}
