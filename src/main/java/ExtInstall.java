/*
 * Installs an extender image over an existing remote image. Both images are loaded and configured
 * from their RDFs, and the old advanced codes and upgrades are read into lists. The old bytes are
 * merged into the extender, and the lists are then posted into the extender's own areas. Posting
 * must come after Merge, because Merge sets those areas to $FF. The remaining notes are copied,
 * the checksums are recomputed after every write, and the result is dumped to the new file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class ExtInstall {

	public static void main(String[] args)
	{
		if(args.length < 3)
		{
			System.err.println("Usage: ExtInstall ExtenderHexFile OldIrFile NewIrFile [RdfFolder]");
			System.exit(1);
		}
		ErrorLogger Erl = new ErrorLogger();
		// With no fourth argument, RDF files are looked up in the current directory.
		File RdfFolder = new File(args.length > 3 ? args[3] : ".");
		try
		{
			IrHexConfig Ext = Load(Erl, args[0], RdfFolder);
			IrHexConfig Old = Load(Erl, args[1], RdfFolder);
			AdvList Adv = new AdvList();
			UpgradeList Upgrade = new UpgradeList();
			Old.FillAdvList(Erl, Adv);
			Old.FillUpgradeList(Erl, Upgrade);
			Ext.Merge(Old);
			Ext.PostAdvList(Erl, Adv);
			Ext.PostUpgradeList(Erl, Upgrade);
			for(int refid : Old.commentrefid) // the Post methods wrote the $1xxx, $3xxx and $4xxx notes
			{
				// refid >> 12 takes the group digit, for example $3001 >> 12 = 3, so only notes
				// outside groups 1, 3 and 4, such as $0000, keep their old ids.
				if((refid >> 12) != 1 && (refid >> 12) != 3 && (refid >> 12) != 4)
					Ext.SetComment(refid, Old.GetComment(refid));
			}
			// Sums come last so that they cover the posted codes and upgrades.
			Ext.m_pRdf.DoCheckSums(Ext);
			PrintWriter pw = new PrintWriter(args[2]);
			Ext.Dump(pw);
			pw.close();
		}
		catch(IOException e)
		{
			Erl.Error("%s", e.getMessage());
			System.exit(1);
		}
	}

	// loads an image and sets it from the RDF that its signature names
	static IrHexConfig Load(ErrorLogger Erl, String FileName, File RdfFolder) throws IOException
	{
		IrHexConfig Hex = new IrHexConfig();
		BufferedReader rdr = new BufferedReader(new FileReader(FileName));
		boolean loaded = Hex.Load(Erl, rdr);
		rdr.close();
		if(!loaded)
			System.exit(1);

		// the signature is the 8 bytes after the two checksum bytes at the start
		int First = 0;
		// Cells before the first valid one are skipped, so the signature is found relative to
		// where the image actually starts.
		while(First < Hex.size() && !Hex.IsValid(First))
			First++;
		short[] Sig = new short[8];
		String SigText = "";
		// Near the image end the loop stops early, leaving the remaining Sig entries at 0.
		for(int i = 0; i < 8 && First+2+i < Hex.size(); i++)
		{
			Sig[i] = Hex.Get(First+2+i);
			SigText += (char) Sig[i];
		}
		Rdf pRdf = new Rdf();
		if(!pRdf.Load(Erl, Sig, RdfFolder))
		{
			Erl.Error("No RDF for signature %s of %s in %s", SigText, FileName, RdfFolder.getAbsolutePath());
			System.exit(1);
		}
		Hex.m_pRdf = pRdf;
		Hex.SetAdvMem(pRdf.m_AdvCodeAddr.begin, pRdf.m_AdvCodeAddr.end);
		Hex.SetUpgradeMem(pRdf.m_UpgradeAddr.begin, pRdf.m_UpgradeAddr.end);
		Hex.SetSectionTerminator(pRdf.m_SectionTerminator);
		Hex.SetAdvCodeType(pRdf.m_AdvCodeType);
		Hex.SetBaseAddr(pRdf.m_BaseAddr);
		return Hex;
	}
}
