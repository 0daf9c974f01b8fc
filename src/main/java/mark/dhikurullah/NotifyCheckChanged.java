package mark.dhikurullah;

/**
 * Called by MyAdapter when an index alarm changes. id is the row position + 5000, and b is true
 * when the alarm is on.
 */
public interface NotifyCheckChanged {
	public void checkedChangeListener(int id,int hour,int min,boolean b,String tabName,String duaName);
}
