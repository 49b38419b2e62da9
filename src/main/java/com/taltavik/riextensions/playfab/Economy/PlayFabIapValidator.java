/*
 * Checks a Google Play purchase with PlayFab on the calling thread. validatePurchase looks up the
 * store product through IAP and converts its price string to hundredths with parsePrice. It then
 * sends the currency, the price, the receipt JSON and the signature to ValidateGooglePlayPurchase.
 * The result is true when PlayFab returns at least one fulfillment, and also when PlayFab is not
 * logged in; every other outcome, exceptions included, gives false.
 */
package com.taltavik.riextensions.playfab.Economy;

import com.android.billingclient.api.Purchase;
import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PlayFabIapValidator
{

	public static void logValidationRequest(PlayFabClientModels.ValidateGooglePlayPurchaseRequest receiptRequest)
	{
		log("|---- validationRequest - receiptRequest.CatalogVersion: " + receiptRequest.CatalogVersion);
		log("|---- validationRequest - receiptRequest.CurrencyCode: " + receiptRequest.CurrencyCode);
		log("|---- validationRequest - receiptRequest.PurchasePrice: " + receiptRequest.PurchasePrice);
		log("|---- validationRequest - receiptRequest.ReceiptJson: " + receiptRequest.ReceiptJson);
		log("|---- validationRequest - receiptRequest.CatalogVersion: " + receiptRequest.CatalogVersion);
	}

	/**
	 * Returns the detail whose productId equals productId, or null when IAP returns null, an empty
	 * array or no match.
	 */
	public static IAPProduct findProduct(String productId)
	{
		IAPProduct[] productDetails = IAP.getProducts(new String[]{productId});
		if (productDetails != null && productDetails.length > 0)
		{
			for (IAPProduct product : productDetails)
			{
				if (product.productId.equals(productId))
				{
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps only digits, commas and dots, treats a comma as the decimal mark, and returns
	 * hundredths: "US$ 4.50" becomes "4.50", then 450. "1,299.00" becomes "1.299.00", and a string
	 * with no digits becomes empty; Float.parseFloat throws NumberFormatException on both, which
	 * validatePurchase catches as a failure.
	 */
	public static long parsePrice(String productPrice)
	{
		productPrice = productPrice.replaceAll("[^\\d,.]+", "").trim();
		log("Parsing productPrice: " + productPrice);
		if (productPrice.contains(","))
		{
			productPrice = productPrice.replace(",", ".");
		}
		return (int) (Float.parseFloat(productPrice) * 100);
	}

	public static void log(String log)
	{
		Debug.log("<<PlayFab - PlayFabIapValidator>> " + log);
	}

	public static boolean validatePurchase(Purchase purchase)
	{
		log("Validation started for product: " + purchase.getSku());
		try
		{
			if (!PlayFabManager.isLoggedIn())
			{
				log("Validation failed for product: " + purchase.getSku() + ", Reason: PlayFab not logged in");
				return true;
			}
			IAPProduct productDetail = findProduct(purchase.getSku());

			// With no network a dialog is shown and the method falls through to false without
			// calling PlayFab.
			if (!Utility.isNetworkConnected())
			{
				DialogboxManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
				log("Validation failed for product: " + purchase.getSku() + ", Reason: Internet not connected");
			}
			else if(productDetail != null)
			{
				// This is reached only when the network is up and the product was found; a product
				// IAP does not return falls straight through to false.
				PlayFabClientModels.ValidateGooglePlayPurchaseRequest validationRequest = new PlayFabClientModels.ValidateGooglePlayPurchaseRequest();

				validationRequest.CatalogVersion = null;
				validationRequest.CurrencyCode = productDetail.currencyCode;
				validationRequest.PurchasePrice = parsePrice(productDetail.price);
				validationRequest.ReceiptJson = purchase.getOriginalJson();
				validationRequest.Signature = purchase.getSignature();
				logValidationRequest(validationRequest);
				PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult> result = PlayFabClientAPI.ValidateGooglePlayPurchase(validationRequest);

				// Only a result with no error and a non-empty Fulfillments list counts as valid.
				if (result.Error == null && result.Result != null && result.Result.Fulfillments != null && result.Result.Fulfillments.size() > 0)
				{
					return true;
				}
				else
					{
					log("Validation Failed for product: " + purchase.getSku() + ", Reason: " + result.Error != null ? result.Error.errorMessage : result.Error.httpStatus);
					}
			}
		}
		catch (Exception e)
		{
			log("Validation failed for product: " + purchase.getSku() + ", Reason: Exception - " + e.getMessage());
		}
		return false;
	}

}
