/*
 * Robolectric tests of cart pricing on a small fixed menu. It holds Margherita and Prosciutto
 * pizzas whose types share extra list 1 (Mushrooms 1.0, Ham 1.5), and a Water drink with three
 * types. Before each test, setUp rebuilds the static extras lists and menu and sets delivery mode.
 * The cost helper prices one cart line through RestaurantAppHelper.getTotalCost.
 */
package it.bratanix.library;

import static org.junit.Assert.*;

import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantExtrasList;
import it.bratanix.library.model.RestaurantMenuSection;
import it.bratanix.library.model.RestaurantOrder;
import it.bratanix.library.model.RestaurantOrderType;
import it.bratanix.library.widget.RestaurantAppHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pricing rules the cart and the order detail rest on. */
@RunWith(RobolectricTestRunner.class)
public class PricingRulesTest {

	private RestaurantOrder margherita, prosciutto, water;

	private static RestaurantOrder order(String json) throws Exception {
		return RestaurantOrder.getValue(new JSONObject(json), null);
	}

	@Before
	public void setUp() throws Exception {
		RestaurantApplication.setExtrasLists(new ArrayList<>(Arrays.asList(RestaurantExtrasList.getValue(new JSONObject(
				"{id:1,items:[{id:101,ingredientId:5,price:1.0,name:Mushrooms},{id:102,ingredientId:6,price:1.5,name:Ham}]}")))));
		margherita = order("{id:1,name:Margherita,ingredients:[1,2],types:["
				+ "{id:11,price:4,priceDelivery:4.5,priceTakeaway:4.0,name:Normal,extraListId:1},"
				+ "{id:12,price:7,priceDelivery:7.5,priceTakeaway:7.0,name:Large,extraListId:1}]}");
		prosciutto = order("{id:2,name:Prosciutto,ingredients:[1,2,6],types:["
				+ "{id:21,price:5.5,priceDelivery:6.0,priceTakeaway:5.5,name:Normal,extraListId:1}]}");
		water = order("{id:3,name:Water,ingredients:[],types:[{id:31,price:1,priceDelivery:1.2,priceTakeaway:1.0,name:Bottle},"
				+ "{id:32,price:2,priceDelivery:2.5,priceTakeaway:2.0,name:Magnum},{id:33,price:0,name:Tap}]}");
		RestaurantApplication.setMenu(new ArrayList<>(Arrays.asList(
				new RestaurantMenuSection("Pizzas", new ArrayList<>(Arrays.asList(margherita, prosciutto))),
				new RestaurantMenuSection("Drinks", new ArrayList<>(Arrays.asList(water))))));
		// Each test starts in delivery mode, so prices come from priceDelivery until a test
		// switches take-away on.
		RestaurantApplication.setTakeAway(false);
	}

	/**
	 * Extras are positions in the type's extras list, so 0 is Mushrooms and 1 is Ham. The
	 * positions are set before the type because setType rebuilds the extras from them.
	 */
	private static float cost(RestaurantOrderType type, int count, Integer... extras) {
		RestaurantCart line = new RestaurantCart();
		line.setCurrentExtrasPositions(new ArrayList<>(Arrays.asList(extras)));
		line.setType(type);
		line.setCount(count);
		return RestaurantAppHelper.getTotalCost(new ArrayList<>(Arrays.asList(line)));
	}

	/**
	 * Worked numbers in delivery mode: Normal with Ham is Prosciutto's 6.0. Normal with Mushrooms
	 * is 4.5 plus 1.0. Large with Mushrooms is 7.5 plus half of 1.0. Two Large with no extras are
	 * 2 × 7.5.
	 */
	@Test
	public void totalCostTakesTheDearestMatchingOrderOfTheModeAndChargesLeftoverIngredients() {
		// ham on a Margherita makes a Prosciutto, the dearer order that matches
		assertEquals(6.0, cost(margherita.getTypes().get(0), 1, 1), 0.001);
		// mushrooms are left over: charged in full while the price is 5 or less
		assertEquals(5.5, cost(margherita.getTypes().get(0), 1, 0), 0.001);
		// and at half above 5
		assertEquals(8.0, cost(margherita.getTypes().get(1), 1, 0), 0.001);
		// only orders with a type of the same name compete, and the count multiplies
		assertEquals(15.0, cost(margherita.getTypes().get(1), 2), 0.001);

		// In take-away mode, Normal with Ham again matches Prosciutto, now at its take-away price:
		// 5.5 × 2 = 11.0.
		RestaurantApplication.setTakeAway(true);
		assertEquals(11.0, cost(margherita.getTypes().get(0), 2, 1), 0.001);
	}

	@Test
	public void totalCostOfAnOrderWithoutIngredientsIsItsChosenTypesPrice() {
		// In delivery mode a drink costs its type's priceDelivery: 1.2 for Bottle and 2.5 for
		// Magnum. Tap, which gives no delivery price, comes to 0.
		assertEquals(1.2, cost(water.getTypes().get(0), 1), 0.001);
		assertEquals(2.5, cost(water.getTypes().get(1), 1), 0.001);
		// a free type costs nothing
		assertEquals(0, cost(water.getTypes().get(2), 1), 0.001);
		// Take-away switches to priceTakeaway, so two Magnums at 2.0 give 4.0.
		RestaurantApplication.setTakeAway(true);
		assertEquals(4.0, cost(water.getTypes().get(1), 2), 0.001);
	}

	@Test
	public void setTypeRebuildsTheExtrasFromThePositions() {
		// Positions 1 then 0 put Ham before Mushrooms, so the extras follow the order of the
		// positions, not the order of the extras list.
		RestaurantCart line = new RestaurantCart();
		line.setCurrentExtrasPositions(new ArrayList<>(Arrays.asList(1, 0)));
		line.setType(margherita.getTypes().get(0));
		assertEquals("Ham", line.getExtras().get(0).getName());
		assertEquals("Mushrooms", line.getExtras().get(1).getName());

		// Changing positions alone leaves the two extras built by the last setType. Only the next
		// setType, with the Large type, rebuilds them as the single Mushrooms at 1.0.
		line.setCurrentExtrasPositions(new ArrayList<>(Arrays.asList(0)));
		assertEquals(2, line.getExtras().size());
		line.setType(margherita.getTypes().get(1));
		assertEquals(1, line.getExtras().size());
		assertEquals(1.0, line.getExtrasCost(), 0.001);
	}

	@Test
	public void extrasCostCountsRepeatedPositionsAndIgnoresUnknownOnes() {
		RestaurantOrderType normal = margherita.getTypes().get(0);
		// Positions 0, 0 and 1 cost 1.0 + 1.0 + 1.5 = 3.5; position 7 lies past the two items and
		// adds nothing.
		assertEquals(3.5, normal.getExtrasCost(new ArrayList<>(Arrays.asList(0, 0, 1, 7))), 0.001);
		// Water's types name no extra list, so any position costs 0.
		assertEquals(0, water.getTypes().get(0).getExtrasCost(new ArrayList<>(Arrays.asList(0))), 0.001);
	}
}
