package kr.co.obsavan.mobilecall.util;

import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * App-wide constants. The nested classes hold only int and String literals, which the compiler
 * copies into every class that uses them, so rebuild all users after changing a value. CarType,
 * PayType, OrderStatus and CancelReason codes are ints, while FeeType and UseType codes are
 * Strings.
 */
public class Global {
	public static final String APP_NAME                  = "Tmoney Ride";
	public static final int SHOW_LOADING_TIME            = 3000;
	public static final String LOG_TAG                   = "mobilecall";
	public static final String PACKAGE_NAME              = "kr.co.obsavan.mobilecall";
	
	/**
	 * These flags are compile-time constants, so any branch that tests them is settled at build
	 * time, not at run time.
	 */
	public static final boolean DEFAULT_LOGGING_MODE = false;//개발할 때만 . 
	public static final boolean REAL_IP = true;// 통신 실서버 .
	public static final boolean DEFAULT_EXCEPTION_HANDLER_ON = true;
	/**
	 * Failure markers for database calls. Update and delete use -1 because they otherwise return a
	 * row count of zero or more. Query and insert use null.
	 */
	public static final int SQL_UPDATE_FAIL = -1;
	public static final Cursor SQL_QUERY_FAIL = null;
	public static final Uri SQL_INSERT_FAIL  = null;
	public static final int SQL_DELETE_FAIL = -1;
	
	//vCard 명세 버전.
	public static final int DEFAULT_VCARD_VERSION = 1;


	//노티피케이션 고유 번호.
	public static final int NOTIFICATION_ID_NORMAL = PACKAGE_NAME.hashCode();
	/**
	 * Both notification IDs come from String.hashCode, which Java specifies exactly, so each run
	 * gives the same IDs. The ".land" suffix gives this notification an ID of its own, separate
	 * from the normal one.
	 */
	public static final int NOTIFICATION_ID_LAND = (PACKAGE_NAME+".land").hashCode();
	//콜 정보 업데이트 시간 간격.
	public static final int GET_DRIVER_LOCATION_TIME = 10000;

	public static final int RESULT_ALL_FINISH = 4444;

	public static String getGoogleMapKey(){
		return "YOUR_GOOGLE_MAPS_API_KEY";
	}
	//본사 .
	public static LatLng getUSAOffice(){
		return new LatLng(40.749655, -73.9865813);
	}

	public static String getBaseUrl(){
		// ApiUrl reads this once when it loads, so changing it changes every endpoint in ApiUrl.
		return System.getProperty("mobilecall.baseUrl", "https://www.ride-service.example/openapi/tunnel");
	}

	// Google 웹 API 주소 (maps.googleapis.com).
	public static String getGoogleApiUrl(){
		return System.getProperty("mobilecall.googleApiUrl", "https://maps.googleapis.com");
	}

	/**
	 * 차량 타입.
	 */
	public class CarType{
		/**
		 * 기본.
		 */
		public static final int CAR_NOMAL = 100106;
		/**
		 * 대형.
		 */
		public static final int CAR_BIG = 100023;
		/**
		 * 코드 없음. ( 구분없음 )
		 */
		public static final int CAR_NONE = 100145;
	}
	/**
	 * 결제 타입
	 */
	public class PayType{
		/**
		 * 현금
		 */
		public static final int CASH = 100065;
		/**
		 * 카드.
		 */
		public static final int CREDIT_CARD = 100066;
		/**
		 * 바우처.
		 */
		public static final int VOUCHER = 100067;
	}
	/**
	 * 요금 타입.
	 */
	public class FeeType{
		/**
		 * 호출료.
		 */
		public static final String CALL = "100170";
		/**
		 * 미터.
		 */
		public static final String METER = "100171";
		/**
		 * 대기료.
		 */
		public static final String WAITING = "100172";
		/**
		 * 경유지.
		 */
		public static final String STOPOVER = "100173";
		/**
		 * 통행료.
		 */
		public static final String TOLLGATE = "100174";
		/**
		 * 주차.
		 */
		public static final String PARKING = "100175";
		/**
		 * 팁.
		 */
		public static final String TIP = "100176";
		/**
		 * 기타.
		 */
		public static final String ETC = "100177";
		/**
		 * 화물.
		 */
		public static final String FREIGHT = "100169";
	}
	/**
	 * 콜 오더 상태.
	 */
	public class OrderStatus{
		
		
		/**
		 * 대기.
		 */
		public static final int STATUS_NONE = 100007;
		/**
		 * 대기(대기시간입력안함)
		 */
		public static final int STATUS_RECEIVE_NOT_WAIT   = 100008;
		/**
		 * 배차완료
		 */
		public static final int STATUS_ALLOCATION_FINISHED = 100084;
		/**
		 * 배차실패
		 */
		public static final int STATUS_ALLOCATING_FAIL    = 100082;
		/**
		 * 고객 취소.
		 */
		public static final int STATUS_CANCEL_CUSTOMER    = 100012;
		/**
		 * 기사 취소.
		 */
		public static final int STATUS_CANCEL_DRIVER      = 100013;
		/**
		 * 운행 중.
		 */
		public static final int STATUS_RIDE_REPORTED    = 100085;
		/**
		 * 주행 완료
		 */
		public static final int STATUS_LAND_FINISHED    = 100107;
		/***
		 * 대기(대기시간입력함.)
		 */
		public static final int STATUS_RECEIVE_WITH_WAIT = 100164;
		/***
		 * 예약 호출.
		 */
		public static final int STATUS_RESERVATION = 100165;
		/**
		 * 대기 (바로호출)
		 */
		public static final int STATUS_RECEIVE_WAIT = 100124;
		/**
		 * 테스트 코드.
		 */
		public static final int STATUS_TEST               = 100999;

		public static final int STATUS_RIDE_FAILED = 100087;
		public static final int STATUS_WAITING_CONNECT = 100090;
		
		public static final int STATUS_STANDBY_WAITING = 100076;
	}
	
	/**
	 * 호출 취소사유 목록.
	 *
	 */
	public class CancelReason{
		/**
		 * 배차 지연
		 */
		public static final int ALLOCATION_DELAYED = 100128;
		/**
		 * 다른 택시를 이용
		 */
		public static final int USING_ANOTHER_TAXI = 100129;
		/**
		 * 이용할 필요가 없어졌음.
		 */
		public static final int DO_NOT_NEED        = 100130;
		/**
		 * 기타사유
		 */
		public static final int ETC                  = 100131;
		
	}
	/**
	 * 유무 여부.
	 */
	public class UseType{

		/**
		 * 사용함.
		 */
		public static final String USE = "100059";
		/**
		 * 사용하지 않음.
		 */
		public static final String NOT_USE = "100060";
	}
	
	/**
	 * 에러 코드.
	 *
	 */
	public class MttError{
		/**
		 * API 호출시 로그인 정보가 없는 경우.
		 */
		public static final String ERROR_LOGIN_INFO = "F3120";
		/**
		 * 자료가 없는 경우.
		 */
		public static final String ERROR_NO_DATA = "F0501";
		/**
		 * 인증시간이 초과된 경우.
		 */
		public static final String ERROR_AUTH_TIMEOUT = "F0507";
		/**
		 * 서비스 불가 지역인 경우.
		 */
		public static final String ERROR_NO_SERVICE_AREA = "FR002";
		// 바우처 보유 하지 않음
		public static final String ERROR_VOUCHER = "F2020";
		// 바우처 사용 가능 기지 없음
		public static final String ERROR_VOUCHER_BASE = "F2021";
		// 중복 예약이라는 알럿창 표시 
		public static final String ERROR_ORDER_DUPLICATE = "F9082"; 
	}
	
	/**
	 * 각 푸시별 코드.
	 *
	 */
	public class PushId{
		/**
		 * Push codes are Strings, so compare them with equals(), not ==.
		 */
		public static final String ALLOCATION = "PUSH001";
		public static final String TAXI_ARRIVED = "PUSH002";
		public static final String RIDE = "PUSH003";
		public static final String LAND = "PUSH004";
		public static final String CANCEL_ALLOCATION = "PUSH005";
		public static final String DELAY_ALLOCATION = "PUSH006";
		public static final String RESERVATION_ALARM = "PUSH007";
		public static final String FAIL_RESERVATION = "PUSH008";
		public static final String CHANGE_AMOUNT = "PUSH009";
		public static final String RIDE_FAILED = "PUSH010";
		public static final String CALL_RESERVATION = "PUSH011";
	}
	/**
	 * api 상태코드.
	 *
	 */
	public class ApiStatus{
		/**
		 * Status and error codes are Strings; == would compare references, so match them with
		 * equals().
		 */
		public static final String STATUS_SUCCESS = "S0000";
	}
	
	/**
	 * 액션 정의. 
	 *
	 */
	public class Action{
		/**
		 * 회원 가입 화면 액션.
		 */
		public static final String ACTION_JOIN = "kr.co.obsavan.mobilecall.intent.action.JOIN";
		/**
		 * 프로파일 변경 화면. - 로그아웃 메뉴
		 */
		public static final String ACTION_CHANGE_PROFILE = "kr.co.obsavan.mobilecall.intent.action.CHANGE_PROFILE";
		/**
		 * 즐겨찾기 화면 보기.
		 */
		public static final String ACTION_FAVORITE = "kr.co.obsavan.mobilecall.intent.action.VIEW_FAVORITE";
		/**
		 * 즐겨찾기 선택. 
		 */
		public static final String ACTION_FAVORITE_PICK = "kr.co.obsavan.mobilecall.intent.action.PICK_FAVORITE";
		/**
		 * 즐겨찾기 상세보기 화면.
		 */
		public static final String ACTION_FAVORITE_DETAIL_VIEW = "kr.co.obsavan.mobilecall.intent.action.FAVORITE_DETAIL_VIEW";
		/**
		 * 즐겨찾기 상세입력 화면.
		 */
		public static final String ACTION_ADD_FAVORITE_DETAIL = "kr.co.obsavan.mobilecall.intent.action.ADD_FAVORITE_DETAIL";
		/**
		 * 즐겨찾기 확인.
		 */
		public static final String ACTION_FAVORITE_DETAIL_CONFIRM = "kr.co.obsavan.mobilecall.intent.action.FAVORITE_DETAIL_CONFIRM";
		/**
		 * 메인화면.
		 */
		public static final String ACTION_MAIN_MAP = "kr.co.obsavan.mobilecall.intent.action.VIEW_MAIN_MAP";
		/**
		 * order 화면.
		 */
		public static final String ACTION_ORDER_DETAIL = "kr.co.obsavan.mobilecall.intent.action.ORDER_DETAIL";
		/**
		 * 종료.
		 */
		public static final String ACTION_ALL_FINISH = "kr.co.obsavan.mobilecall.intent.action.FINISH";
	}
}
