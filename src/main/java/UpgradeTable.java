/**
 * An upgrade item that classifies itself as a table, returning eTable.
 */
public class UpgradeTable extends UpgradeItem {

	public Classification Classify()
	{
		return Classification.eTable;
	}
}
