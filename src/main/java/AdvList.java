/*
 * An ordered list of AdvItem entries that FillAdvList fills and PostAdvList writes out.
 */
import java.util.ArrayList;

public class AdvList extends ArrayList<AdvItem> {
}
