/*
 * Maps task states, origins, stock movement types, document types and material statuses to integer
 * icon levels or drawable ids used to pick pictograms. Each method is a plain lookup with a
 * fallback for null or unrecognised input.
 */
package com.zallevia.touch.android.utils;

import com.zallevia.touch.android.R;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.dto.DocumentDTO;

import java.util.Locale;

public class PictoUtils {

	/**
	 * Unassigned, null and any unrecognised state all give 0. The known states run from 1
	 * (assigned) to 5 (refused).
	 */
	public static int iconLevelFromState(String state) {
		int iconLevel = 0;
		if (state == null || state.equals("unassigned")) {
			iconLevel = 0;
		} else if (state.equals("assigned")) {
			iconLevel = 1;
		} else if (state.equals("started")) {
			iconLevel = 2;
		} else if (state.equals("paused")) {
			iconLevel = 3;
		} else if (state.equals("completed")) {
			iconLevel = 4;
		} else if (state.equals("refused")) {
			iconLevel = 5;
		}
		return iconLevel;
	}
	
	
	/**
	 * Same levels as iconLevelFromState, except that a conflict overrides the state and gives 6.
	 */
	public static int iconLevelFromPreparedInventoryState(String state, boolean conflict) {
		int iconLevel = 0;
		if (conflict) {
			iconLevel = 6;
		}else if (state == null || state.equals("unassigned")) {
			iconLevel = 0;
		} else if (state.equals("assigned")) {
			iconLevel = 1;
		} else if (state.equals("started")) {
			iconLevel = 2;
		} else if (state.equals("paused")) {
			iconLevel = 3;
		} else if (state.equals("completed")) {
			iconLevel = 4;
		} else if (state.equals("refused")) {
			iconLevel = 5;
		}
		return iconLevel;
	}

	public static int iconLevelForStockFromType(MovementTypeCategory type) {
		return type.getIconLevel();

	}

	public static int iconConflictLevelForStockFromType(MovementTypeCategory type) {
		return type.getIconConflictLevel();

	}

	/**
	 * Only the exact string customer gives 1; null or any other origin gives 0.
	 */
	public static int iconLevelFromOrigin(String origin) {
		return "customer".equals(origin) ? 1 : 0;
	}

	/**
	 * Combines origin and state into one level. Customer origins use 6 to 11 in state order, with
	 * 13 for a conflict; other origins use 0 to 5, with 12 for a conflict. A null origin counts as
	 * customer and a null state as assigned, so (null, null, false) gives 7. An unrecognised state
	 * gives 6 for customers and 0 otherwise.
	 */
	public static int iconLevelFromOriginState(String origin, String state,
			boolean conflict) {
		int iconLevel = 6;
		String tempOrigin = origin != null ? origin : "customer";
		String tempState = state != null ? state : "assigned";
		if (tempOrigin.equals("customer")) {
			if (conflict) {
				iconLevel = 13;
			}else if (tempState.equals("unassigned")) {
				iconLevel = 6;
			} else if (tempState.equals("assigned")) {
				iconLevel = 7;
			} else if (tempState.equals("started")) {
				iconLevel = 8;
			} else if (tempState.equals("paused")) {
				iconLevel = 9;
			} else if (tempState.equals("completed")) {
				iconLevel = 10;
			} else if (tempState.equals("refused")) {
				iconLevel = 11;
			}
		} else {
			if (conflict) {
				iconLevel = 12;
			}else if (tempState.equals("unassigned")) {
				iconLevel = 0;
			} else if (tempState.equals("assigned")) {
				iconLevel = 1;
			} else if (tempState.equals("started")) {
				iconLevel = 2;
			} else if (tempState.equals("paused")) {
				iconLevel = 3;
			} else if (tempState.equals("completed")) {
				iconLevel = 4;
			} else if (tempState.equals("refused")) {
				iconLevel = 5;
			} else {
				iconLevel = 0;
			}

		}
		return iconLevel;
	}

	/**
	 * URL documents get the linked icon. Stored documents are matched by extension after trimming
	 * and lowercasing, so "Photo.JPG " gets the picture icon. Any other type, a null path or an
	 * unlisted extension keeps the generic icon.
	 */
	public static int getIconFromDocumentType(int linkOrAttachedType,
			String pathWithExtension) {
		int res = R.drawable.ic_other_document;
		if (linkOrAttachedType == DocumentDTO.TYPE_URL) {
			res = R.drawable.ic_linked_document;
		} else if (linkOrAttachedType == DocumentDTO.TYPE_STORED && pathWithExtension != null) {
			pathWithExtension = pathWithExtension.trim().toLowerCase(Locale.getDefault());
			if (pathWithExtension.endsWith(".txt")
					|| pathWithExtension.endsWith(".TXT")
					|| pathWithExtension.endsWith(".log")
					|| pathWithExtension.endsWith(".LOG")) {
				res = R.drawable.ic_text_document;
			} else if (pathWithExtension.endsWith(".jpg")
					|| pathWithExtension.endsWith(".JPG")
					|| pathWithExtension.endsWith(".png")
					|| pathWithExtension.endsWith(".PNG")) {
				res = R.drawable.ic_picture_document;
			} else if (pathWithExtension.endsWith(".mp4")
					|| pathWithExtension.endsWith(".avi")
					|| pathWithExtension.endsWith(".AVI")
					|| pathWithExtension.endsWith(".mkv")
					|| pathWithExtension.endsWith(".MKV")) {
				res = R.drawable.ic_video_document;
			} else if (pathWithExtension.endsWith(".3gp")
					|| pathWithExtension.endsWith(".mp3")
					|| pathWithExtension.endsWith(".MP3")) {
				res = R.drawable.ic_audio_document;
			} else if (pathWithExtension.endsWith(".pdf")) {
				// no dedicated icon for PDF documents
			}
		}

		return res;
	}

	/**
	 * A conflict gives 0 whatever the status. Validate and any unknown or null status both give 1.
	 */
	public static int iconLevelForMaterial(String status, boolean conflict) {
		int iconLevel = 1;
		if (conflict)
			iconLevel = 0;
		else if ("validate".equals(status))
			iconLevel = 1;
		else if ("brokendown".equals(status))
			iconLevel = 2;
		else if ("maintenance".equals(status))
			iconLevel = 3;
		else if ("rejected".equals(status))
			iconLevel = 4;
		return iconLevel;
	}

}
