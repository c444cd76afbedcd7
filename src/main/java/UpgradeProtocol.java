/**
 * An upgrade data item that classifies itself as a protocol upgrade.
 */
public class UpgradeProtocol extends UpgradeDataItem {

	public Classification Classify()
	{
		return Classification.eProtocol;
	}
}
