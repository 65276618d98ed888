/*
 * An empty type with no fields or methods, so an instance carries no data beyond its type.
 */
package com.obrevik.imp.datamodels.rating;

public class AddRatingModel
{
}
