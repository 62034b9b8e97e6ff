/*
 * Queues address-change requests for Telink lights and runs them one at a time. For the request at
 * the head of the queue, it turns on fixture binding mode and logs into that fixture with the
 * default credentials. On success, the requested address is written to the fixture, to
 * FixturesManager's defaults, to the tracker status and to the remote upsert, and then the
 * request's callback runs. On either success or error, every queued request for that fixture is
 * removed, binding mode is turned off and the next request starts. The isBinding flag makes the
 * login calls strictly sequential.
 */
package com.evravik.noralighting.managers;

import android.content.Context;

import com.evravik.noralighting.managers.datacontainers.AddressChangeRequest;
import com.evravik.noralighting.managers.interfaces.PeripheralCallback;
import com.evravik.noralighting.peripherals.Peripheral;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DuplicatesAddressManager extends BaseManager {

	private static final String TAG = "DuplicatesAddressManager";

	private static DuplicatesAddressManager instance = null;

	/**
	 * Set while a login for the head request is in flight; bindNextFixture does nothing while it
	 * is true.
	 */
	private boolean isBinding = false;
	/**
	 * The head request stays in this list while it is being bound and is removed only in
	 * prepareForNextBinding, so the pending checks below also see it.
	 */
	private List<AddressChangeRequest> fixturesToPushAddressTo = new ArrayList<>();

	public static DuplicatesAddressManager getInstance() {
		if (instance == null) {
			instance = new DuplicatesAddressManager();
		}
		return instance;
	}

	/**
	 * Compares byte contents rather than array references against every queued target address,
	 * including the one being bound right now.
	 */
	public boolean addressIsPendingToBeUsed(byte[] address) {
		for (AddressChangeRequest item : this.fixturesToPushAddressTo){
			if (Arrays.equals(item.getNewAddress(), address)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches on the contents of the fixture's full address, so a different TelinkLight object for
	 * the same fixture still counts as pending.
	 */
	public boolean fixtureHasAPendingAddressUpdate(TelinkLight light){
		for (AddressChangeRequest item : this.fixturesToPushAddressTo){
			if (Arrays.equals(item.getFixture().getFullAddress(), light.getFullAddress())){
				return true;
			}
		}
		return false;
	}

	/**
	 * If a binding is already running, this request waits in the queue until prepareForNextBinding
	 * starts the next one.
	 */
	public void addFixtureToBindQueue(final Context context, final AddressChangeRequest data) {
		this.fixturesToPushAddressTo.add(data);
		this.bindNextFixture(context);
	}

	public void bindNextFixture(final Context context) {
		// Does nothing when the queue is empty or another login is still running.
		if (!this.isBinding && this.fixturesToPushAddressTo.size() > 0) {
			final AddressChangeRequest data = this.fixturesToPushAddressTo.get(0);
			this.isBinding = true;
			FixturesManager.enableFixturesBindingMode();
			// The callback arrives asynchronously, and isBinding stays true until one of its two
			// branches calls prepareForNextBinding.
			data.getFixture().login(context, DefaultCredentialsManager.getInstance().getUsername(), DefaultCredentialsManager.getInstance().getPassword(), new PeripheralCallback<Boolean>() {

				@Override
				public void onError(Peripheral peripheral) {
					// A failed login drops the request without retrying, and the request's
					// callback is not invoked.
					DuplicatesAddressManager.this.prepareForNextBinding(context, data.getFixture());
				}

				@Override
				public void sendResultData(Boolean success) {
					data.getFixture().stopLoginCallback();
					data.getFixture().setNewAddress(null);
					// The requested address becomes both the fixture's mesh address and its new
					// address.
					data.getFixture().setMeshAddress(data.getNewAddress());
					data.getFixture().setNewAddress(data.getNewAddress());
					data.getFixture().setName(data.getFixture().getName());
					FixturesManager.getInstance(context).setNameToDefault(data.getFixture().getName(), data.getFixture());
					FixturesManager.getInstance(context).setNewAddressToDefault(data.getNewAddress(), data.getFixture());
					// Tracker status is keyed by the fixed address. An existing entry is updated
					// in place; otherwise a new status carrying the new address, powered and
					// online, is registered.
					TelinkStatus status = TelinkTracker.getInstance().devicesStatus(data.getFixture().getFixedAddress());
					if (status != null) {
						status.setMac(data.getFixture().getNewAddress());
						status.setPower(true);
						status.setOnline(true);
					} else {
						TelinkTracker.getInstance().updateStatus(context, data.getFixture(), new TelinkStatus(data.getFixture().getNewAddress(), true, true));
					}
					// The status is read back after the update so that both branches pass the
					// current entry.
					FixturesManager.getInstance(context).refreshStatusDefault(TelinkTracker.getInstance().devicesStatus(data.getFixture().getFixedAddress()));
					FixturesManager.getInstance(context).upsertFixtureToCognito(context, data.getFixture());
					FixturesManager.getInstance(context).updateLoggedInFixture(data.getFixture(), true);
					FixturesManager.getInstance(context).addAlreadyRepushedCredentialsFixtures(data.getFixture());
					// The caller's callback runs before the queue advances.
					data.getCallback().callback();
					DuplicatesAddressManager.this.prepareForNextBinding(context, data.getFixture());
				}
			});
		}
	}

	private void prepareForNextBinding(Context context, TelinkLight light) {
		// Iterates over a copy so that removing from the list inside a for-each does not throw
		// ConcurrentModificationException. Every request for the same fixture is removed, not only
		// the head.
		List<AddressChangeRequest> copy = new ArrayList<>(this.fixturesToPushAddressTo);
		for (AddressChangeRequest item : copy) {
			if (Arrays.equals(item.getFixture().getFullAddress(), light.getFullAddress())) {
				this.fixturesToPushAddressTo.remove(item);
			}
		}
		FixturesManager.disableFixturesBindingMode();
		this.isBinding = false;
		// Chains to the next request, so the queue drains one request after another without any
		// caller driving it.
		this.bindNextFixture(context);
	}

	@Override
	public void cleanManager() {
		super.cleanManager();
		// The next getInstance builds a fresh manager with an empty queue and isBinding false.
		instance = null;
	}


}
