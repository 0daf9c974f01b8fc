package mark.dhikurullah;

/**
 * Called by MyAdapter when an index alarm changes. id is the row position + 5000.
 */
public interface NotifyCheckChanged {
	public void checkedChangeListener(int id,int hour,int min,boolean isOnAlarm,String indexDuaName,String dirAudioFolderName);
}
