// Stand-in for Flipboard bottomsheet-commons' BottomSheetFragment (not served): a fragment shown in a
// bottom sheet; the host activity places it in its sheet container.
package com.flipboard.bottomsheet.commons;

import androidx.fragment.app.Fragment;

public class BottomSheetFragment extends Fragment {
}
