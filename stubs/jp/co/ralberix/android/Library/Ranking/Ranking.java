package jp.co.ralberix.android.Library.Ranking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Stand-in for the maker's ranking library (not served anywhere), written from the app's calls.
 * Keeps each key's local ranking on the device in SharedPreferences: PLACES records, ordered by
 * the fields ("index,field,asc|desc"). The maker's online ranking server is not rebuilt.
 */
public class Ranking implements Serializable {
	private static final long serialVersionUID = 1L;
	static final int PLACES = 10;

	public interface OnRankInDialogListener {
		void onCancel();

		void onShowRank();

		void onRegistRank();
	}

	private final String _name;
	private final String[] _keys;
	private final String[] _fields;
	private final boolean[] _isAscending;
	private final RankingDispValue _dispValue;
	private transient OnRankInDialogListener _listener;

	/** appId names the app on the maker's online ranking, which this stand-in does not reach. */
	public Ranking(int appId, String name, String[] keys, String[] fieldInfos, RankingDispValue dispValue) {
		_name = name;
		_keys = keys;
		_dispValue = dispValue;
		_fields = new String[fieldInfos.length];
		_isAscending = new boolean[fieldInfos.length];
		for (String info : fieldInfos) {
			String[] parts = info.split(",");
			int index = Integer.parseInt(parts[0].trim()) - 1;
			_fields[index] = parts[1].trim();
			_isAscending[index] = !"desc".equalsIgnoreCase(parts[2].trim());
		}
	}

	public void setOnRankInDialogListener(OnRankInDialogListener listener) {
		_listener = listener;
	}

	/** What RankingActivity needs, for the intent's "Data". */
	public Serializable getRankingKey() {
		return this;
	}

	/** Keeps the record in key's local ranking and, when it ranks in, says so in a dialog. */
	public void registLocalRanking(Context context, ArrayList<NameValuePair> data, String key) {
		long[] record = new long[_fields.length];
		for (int i = 0; i < _fields.length; i++) {
			for (NameValuePair pair : data) {
				if (_fields[i].equals(pair.getName())) {
					record[i] = Long.parseLong(pair.getValue());
				}
			}
		}
		ArrayList<long[]> records = load(context, key);
		int rank = 0;
		while (rank < records.size() && compare(records.get(rank), record) <= 0) {
			rank++;
		}
		if (rank >= PLACES) {
			return;
		}
		records.add(rank, record);
		while (records.size() > PLACES) {
			records.remove(records.size() - 1);
		}
		save(context, key, records);
		showRankInDialog(context, rank + 1, getLabel(key));
	}

	private void showRankInDialog(Context context, int rank, String label) {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (_listener == null) {
					return;
				}
				if (which == DialogInterface.BUTTON_POSITIVE) {
					_listener.onShowRank();
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					_listener.onRegistRank();
				} else {
					_listener.onCancel();
				}
			}
		};
		new AlertDialog.Builder(context)
				.setTitle("Rank in!")
				.setMessage("No. " + rank + " in " + label)
				.setCancelable(false)
				.setPositiveButton("Ranking", onClick)
				.setNeutralButton("Register", onClick)
				.setNegativeButton("Close", onClick)
				.show();
	}

	private int compare(long[] a, long[] b) {
		for (int i = 0; i < _fields.length; i++) {
			if (a[i] != b[i]) {
				return (a[i] < b[i]) == _isAscending[i] ? -1 : 1;
			}
		}
		return 0;
	}

	String[] getKeyIds() {
		String[] ids = new String[_keys.length];
		for (int i = 0; i < _keys.length; i++) {
			ids[i] = _keys[i].split(",", 2)[0];
		}
		return ids;
	}

	String getLabel(String key) {
		for (String entry : _keys) {
			String[] parts = entry.split(",", 2);
			if (parts[0].equals(key)) {
				return parts.length > 1 ? parts[1] : key;
			}
		}
		return key;
	}

	/** key's local ranking, best first, each record shown through the RankingDispValue. */
	ArrayList<String> getLocalRanking(Context context, String key) {
		ArrayList<String> lines = new ArrayList<String>();
		for (long[] record : load(context, key)) {
			ArrayList<Pair<String, Long>> values = new ArrayList<Pair<String, Long>>();
			for (int i = 0; i < _fields.length; i++) {
				values.add(new Pair<String, Long>(_fields[i], record[i]));
			}
			lines.add(_dispValue.onDisp(values));
		}
		return lines;
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("Ranking_" + _name, Context.MODE_PRIVATE);
	}

	private ArrayList<long[]> load(Context context, String key) {
		ArrayList<long[]> records = new ArrayList<long[]>();
		String saved = preferences(context).getString(key, "");
		for (String line : saved.split(";")) {
			if (line.isEmpty()) {
				continue;
			}
			String[] values = line.split(",");
			long[] record = new long[_fields.length];
			for (int i = 0; i < record.length && i < values.length; i++) {
				record[i] = Long.parseLong(values[i]);
			}
			records.add(record);
		}
		return records;
	}

	private void save(Context context, String key, ArrayList<long[]> records) {
		StringBuilder saved = new StringBuilder();
		for (long[] record : records) {
			for (int i = 0; i < record.length; i++) {
				saved.append(i == 0 ? "" : ",").append(record[i]);
			}
			saved.append(';');
		}
		preferences(context).edit().putString(key, saved.toString()).commit();
	}
}
