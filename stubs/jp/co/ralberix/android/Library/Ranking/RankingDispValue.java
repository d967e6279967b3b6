package jp.co.ralberix.android.Library.Ranking;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the maker's ranking library: how a record, its (field, value) pairs in field
 * order, is shown.
 */
public abstract class RankingDispValue implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String onDisp(ArrayList<Pair<String, Long>> values);
}
