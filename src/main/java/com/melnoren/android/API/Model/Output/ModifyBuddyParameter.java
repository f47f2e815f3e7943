/*
 * Token payload with an array of Operation values under "operations". The array reference itself
 * is stored, so any later change the caller makes to it shows up when the payload is serialized.
 */
package com.melnoren.android.API.Model.Output;

import com.melnoren.android.API.Model.Operation;
import com.google.gson.annotations.SerializedName;

public class ModifyBuddyParameter extends BaseParameter
{

    public ModifyBuddyParameter ( String token , Operation[] operations )
    {
        super ( token );
        this.operations = operations;
    }

    @SerializedName ( "operations" )
    Operation[] operations;
}
