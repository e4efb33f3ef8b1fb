package com.velvimex.mods.creeperpemcpe.dialogs;

import com.velvimex.mods.creeperpemcpe.R;

/**
 * Non-cancelable notice that the game needed to open the downloaded file is not installed,
 * closed only by its OK button.
 */
public class MinecraftDontInstallDialog extends EmptySuccessfullyDialog {

    @Override
    int layout() {
        // Only the layout differs; everything else is inherited from EmptySuccessfullyDialog.
        return R.layout.popup_game_not_installed;
    }
}
