/*
 * Carries the request parameters for a game call and adds no fields of its own.
 */
package com.obrevik.imp.datamodels.game;

import com.obrevik.imp.datamodels.ObreVikParamModelBase;

public class GameParamModel extends ObreVikParamModelBase {
}
