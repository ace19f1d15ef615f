package com.telteno.mobile.sync.dialogs;

import com.telteno.mobile.sync.addto.AddToMode;

/**
 * Maps each AddToMode ordinal to a case number from 1 to 3. Any ordinal not set stays 0.
 */
final class AddToModeSwitchMap
{

    static final int $SwitchMap$com$telteno$mobile$sync$addto$AddToMode[];

    static 
    {
        $SwitchMap$com$telteno$mobile$sync$addto$AddToMode = new int[AddToMode.values().length];
        // Catching NoSuchFieldError keeps the table usable if a constant is absent at runtime.
        try
        {
            $SwitchMap$com$telteno$mobile$sync$addto$AddToMode[AddToMode.ADD_TO_BOTH.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$telteno$mobile$sync$addto$AddToMode[AddToMode.ADD_TO_COLLABORATIONS.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$com$telteno$mobile$sync$addto$AddToMode[AddToMode.ADD_TO_COLLECTIONS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
