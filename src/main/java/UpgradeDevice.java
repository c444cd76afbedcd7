/**
 * A data item classed as a device; Clone copies its ID, bytes, address, size and comment.
 */
public class UpgradeDevice extends UpgradeDataItem {
	
	public Classification Classify()
	{
		return Classification.eDevice;
	}
	UpgradeItem Clone()
	{
		UpgradeDevice New = new UpgradeDevice();
		New.set(this);
		return New;
	}

}
