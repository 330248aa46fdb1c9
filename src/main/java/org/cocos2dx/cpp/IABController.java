/*
 * Serves the game's three billing requests (price query, purchase, restore) on top of `IabHelper`.
 * Each public request first stores a fallback `finishBlock` that reports failure. It then hands
 * its work to `startRequest`, which runs it once billing setup has reached `BS_BUSY`, waiting on a
 * worker thread if setup is still pending. Successes replace the fallback with the real reply;
 * errors keep it. In both cases `runFinish` posts it to the GL thread, where it calls the matching
 * native callback in `Bridge`. `enabledUI` decides whether progress and error dialogs are shown or
 * errors are only logged. Restore queries the ids saved by the last price request.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import jp.co.lanvador.KinokoGirl.R;

import org.cocos2dx.cpp.billingutil.IabHelper;
import org.cocos2dx.cpp.billingutil.IabResult;
import org.cocos2dx.cpp.billingutil.Inventory;
import org.cocos2dx.cpp.billingutil.Purchase;
import org.cocos2dx.cpp.billingutil.SkuDetails;

public class IABController {
	private static final String TAG = "IABController";
	/**
	 * Setup starts at once. Request codes begin at 0x1000 and grow by one per purchase.
	 */
	public IABController(AppActivity activity_) {
		activity = activity_;
		sui = new SUI(activity);
		iabHelper = new IabHelper(activity_, Consts.LICENSE_KEY);
		iabHelper.enableDebugLogging(Consts.VerboseBilling);
		billingState = BillingState.BS_SLEEP;
		notSupported = false;
		enabledUI = false;
		finishBlock = null;
		nextRequestCode = 0x1000;
		activateBilling();
	}
	/**
	 * Nulling the helper makes pending listeners and a waiting worker report `unknown_error`
	 * instead of using a disposed helper.
	 */
	public void handleOnDestroy() {
		sui.handleOnDestroy();
		iabHelper.dispose();
		iabHelper = null;
	}
	/**
	 * Retries setup only if an earlier attempt fell back to `BS_SLEEP`.
	 */
	public void handleOnResume() {
		activateBilling();
	}
	public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	public void requestPrices(final String[] productIds) {
		// Fallback reply with empty arrays, used if the request ends in an error.
		finishBlock = new Runnable() {
			@Override
			public void run() {
				Bridge.callbackIABRequestPrices(new String[0], new String[0], new boolean[0]);
			}
		};
		// Price queries run without dialogs; errors are only logged.
		enabledUI = false;
		startRequest(new Runnable() {
			@Override
			public void run() {
				requestPricesMain(productIds);
			}
		});
	}
	public void buyProduct(final String productId) {
		finishBlock = new Runnable() {
			@Override
			public void run() {
				Bridge.callbackIABBuyProduct(productId, false);
			}
		};
		enabledUI = true;
		startRequest(new Runnable() {
			@Override
			public void run() {
				buyProductMain(productId);
			}
		});
	}
	public void restoreProducts() {
		finishBlock = new Runnable() {
			@Override
			public void run() {
				Bridge.callbackIABRestoreProducts(new String[0]);
			}
		};
		enabledUI = true;
		startRequest(new Runnable() {
			@Override
			public void run() {
				restoreProductsMain();
			}
		});
	}
	
	private AppActivity activity;
	/**
	 * `BS_SLEEP` means not set up or setup failed, `BS_STARTING` means setup is in progress, and
	 * `BS_BUSY` means setup succeeded and requests may run.
	 */
	private enum BillingState {
		BS_SLEEP,
		BS_STARTING,
		BS_BUSY,
	}
	
	private void activateBilling() {
		// Acts only from `BS_SLEEP`, so calls while setup is starting or already done change
		// nothing.
		if (billingState == BillingState.BS_SLEEP) {
			billingState = BillingState.BS_STARTING;
			notSupported = false;
			try {
				iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						// Ignores the result if `handleOnDestroy` already ran.
						if (iabHelper != null) {
							if (result.isSuccess()) {
								billingState = BillingState.BS_BUSY;
							} else {
								billingState = BillingState.BS_SLEEP;
								// Only `BILLING_UNAVAILABLE` marks billing unsupported. Other
								// failures just return to `BS_SLEEP`, so a later request or resume
								// retries.
								switch (result.getResponse()) {
									case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: {
										notSupported = true;
										break;
									}
								}
							}
						}
					}
				});
			} catch (Exception e) {
				Log.e(TAG, Utils.toString(e));
				notSupported = true;
				billingState = BillingState.BS_SLEEP;
			}
		}
	}
	
	/**
	 * Volatile because the worker in `startRequest` polls both while the setup listener writes
	 * them.
	 */
	private volatile IabHelper iabHelper;
	private volatile BillingState billingState;
	private boolean notSupported;
	private SUI sui;
	
	private void showProgress() {
		if (enabledUI) {
			sui.showProgress(R.string.please_wait);
		}
	}
	/**
	 * With UI, the finish reply waits until the user closes the dialog; without UI, it is posted
	 * at once.
	 */
	private void showErrorWithFinish(int messageId) {
		if (enabledUI) {
			sui.showDialog(R.string.error, messageId, R.string.ok, -1, new SUI.DialogCallback() {
				@Override
				public void onResult(SUI.DialogResult result) {
					runFinish();
				}
			});
		} else {
			Log.e(TAG, sui.getString(messageId));
			runFinish();
		}
	}
	private boolean enabledUI;
	private Runnable finishBlock;
	/**
	 * finishBlock is read when the task is posted, so a later request can't replace it.
	 */
	private void runFinish() {
		final Runnable block = finishBlock;
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (block != null) {
					block.run();
				}
			}
		});
	}
	/**
	 * Replaces the fallback with the success reply before posting it.
	 */
	private void runFinish(Runnable runnable) {
		finishBlock = runnable;
		runFinish();
	}
	private void startRequest(final Runnable runnable) {
		// Three paths: unsupported gives an immediate error; not yet ready waits on a worker
		// thread; ready runs the work inline on the caller's thread.
		if (notSupported) {
			showErrorWithFinish(R.string.purchase_not_supported);
		} else if (billingState != BillingState.BS_BUSY) {
			showProgress();
			// wait on a worker thread until billing setup has finished
			Executors.newCachedThreadPool().execute(new GuardedRunnable() {
				@Override
				protected void guardedRun() throws Exception {
					try {
						if (iabHelper == null) {
							showErrorWithFinish(R.string.unknown_error);
							return;
						}
						// Setup may have failed back to `BS_SLEEP` since the request began, so it
						// is retried once here.
						if (billingState == BillingState.BS_SLEEP) {
							activateBilling();
						}
						// Polls once a second with no timeout. It ends when the setup listener
						// changes the state or the helper is disposed.
						while (billingState == BillingState.BS_STARTING) {
							if (iabHelper == null) {
								showErrorWithFinish(R.string.unknown_error);
								return;						
							}
							Utils.sleep(1000);
						}
						// Still `BS_SLEEP` after waiting means this setup attempt failed.
						if (billingState == BillingState.BS_BUSY) {
							runnable.run();
						} else {
							showErrorWithFinish(R.string.purchase_not_supported);
						}
					} finally {
						sui.dismissProgress();
					}
				}
			});
		} else {
		   	runnable.run();
		}
	}
	
	/**
	 * Empty until the first price query, so a restore before then reports no products.
	 */
	private String[] allProductIds = new String[0];
	
	private void requestPricesMain(final String[] productIds) {
		allProductIds = productIds;
		List<String> skuList = Arrays.asList(allProductIds);
		showProgress();
		// Passing true asks for SKU details as well as purchases.
		iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				sui.dismissProgress();
			    if (Consts.VerboseBilling) {
			    	Log.d(TAG, String.format("queryInventoryFinished, result: %s", result.toString()));
			    }
			    if (iabHelper == null) {
					showErrorWithFinish(R.string.unknown_error);
			    } else if (result.isSuccess()) {
					// Example: ids ["a","b"] where only "a" is known and owned give prices [price
					// of a, ""] and states [true, false].
					int count = allProductIds.length;
					final String[] prices = new String[count]; 
					final boolean[] states = new boolean[count];
					for (int i = 0; i < count; ++i) {
						String productId = allProductIds[i];
						prices[i] = "";
						states[i] = false;
						SkuDetails skuDetail = inv.getSkuDetails(productId);
						// An unknown product keeps "" and false instead of failing the whole
						// request.
						if (skuDetail == null) {
							Log.e(TAG, "product not found: " + productId);
						} else {
							Purchase info = inv.getPurchase(productId);
							if (Consts.VerboseBilling) {
								Log.d(TAG, String.format("sku detail > sku:%s title:%s price:%s", skuDetail.getSku(), skuDetail.getTitle(), skuDetail.getPrice()));
							}
							if (info != null) {
								if (Consts.VerboseBilling) {
									Log.d(TAG, String.format("purchase > sku:%s state:%s", info.getSku(), info.getPurchaseState()));
								}
							}
							prices[i] = skuDetail.getPrice();
							if (info != null) {
								states[i] = (info.getPurchaseState() == PS_PURCHASED);
							} else {
								states[i] = false;
							}
						}
					}
					runFinish(new Runnable() {
						@Override
						public void run() {
							Bridge.callbackIABRequestPrices(allProductIds, prices, states);
						}
					});
			    } else {
				    // Any failed query is reported as `invalid_product`.
				    showErrorWithFinish(R.string.invalid_product);
			    }
			}
		});
	}
	private void restoreProductsMain() {
		List<String> skuList = Arrays.asList(allProductIds);
		showProgress();
		iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				sui.dismissProgress();
			    if (result.isSuccess()) {
			    	ArrayList<String> purchasedProductList = new ArrayList<String>();
			    	// Lists only the products among `allProductIds` whose purchase state is
			    	// purchased.
			    	for (String productId : allProductIds) {
			    		Purchase info = inv.getPurchase(productId);
			    		if (info != null && info.getPurchaseState() == PS_PURCHASED) {
			    			purchasedProductList.add(productId);
			    		}
			    	}
			    	final String[] purchasedProductIds = new String[purchasedProductList.size()]; 
			    	purchasedProductList.toArray(purchasedProductIds);
					runFinish(new Runnable() {
						@Override
						public void run() {
							Bridge.callbackIABRestoreProducts(purchasedProductIds);
						}
					});
			    } else {
				    showErrorWithFinish(R.string.invalid_product);
			    }
			}
		});
	}
	private void buyProductMain(final String productId) {
		// A fresh request code per purchase lets `handleActivityResult` match the result to this
		// flow.
		++ nextRequestCode;
		showProgress();
		iabHelper.launchPurchaseFlow(activity, productId, nextRequestCode, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				sui.dismissProgress();
				if (Consts.VerboseBilling) {
					Log.d(TAG, String.format("purchaseFinished, result: %s", result.toString()));
				}
				if (info != null) {
					if (Consts.VerboseBilling) {
						Log.d(TAG, String.format("info: %s", info.toString()));
					}
				}
				if (iabHelper == null) {
					showErrorWithFinish(R.string.unknown_error);
				} else {
					boolean isPurchased;
					if (result.isSuccess()) {
						isPurchased = true;
					} else {
						// On failure, OK and `ITEM_ALREADY_OWNED` still count as purchased, and
						// both cancel codes give a false reply. Any other code shows
						// `invalid_transaction` and leaves the fallback, which also reports false.
						switch (result.getResponse()) {
							case IabHelper.BILLING_RESPONSE_RESULT_OK:
							case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
								isPurchased = true;
								break;
							case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
							case IabHelper.IABHELPER_USER_CANCELLED:
								isPurchased = false;
								break;
							default:
								Log.e(TAG, "invalid_transaction:" + result.getResponse());
								showErrorWithFinish(R.string.invalid_transaction);
								return;
						}
					}
					final boolean state = isPurchased;
					runFinish(new Runnable() {
						@Override
						public void run() {
							Bridge.callbackIABBuyProduct(productId, state);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Values compared with `Purchase.getPurchaseState()`.
	 */
	private static final int PS_PURCHASED = 0;
	private static final int PS_CANCELED = 1;
	private static final int PS_REFUNDED = 2;
	private int nextRequestCode;
}
