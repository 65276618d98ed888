/*
 * Adds nothing to ObreVikParamModelBase; all of its state and behaviour comes from that base
 * class.
 */
package com.obrevik.imp.datamodels.rating;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class ClientRatingParamModel extends ObreVikParamModelBase
{
}
