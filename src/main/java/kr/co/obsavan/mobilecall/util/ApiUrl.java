package kr.co.obsavan.mobilecall.util;

/**
 * Every URL is the value of Global.getBaseUrl() plus a path, joined once when this class first
 * loads. BASE_URL comes from a method call, so these fields are not compile-time constants:
 * callers read them at run time instead of copying them in.
 */
public class ApiUrl {

	// common
	private static final String BASE_URL = Global.getBaseUrl(); 
	/**
	 * Most paths sit under /user/, but the geocode, base-list and finished-detail paths use other
	 * prefixes. Keep each path exactly as written when editing.
	 */
	public static final String API_CHECK_VER            = BASE_URL + "/user/app/checkVer.do";// 버전체크	
	public static final String API_LOGIN                = BASE_URL + "/user/member/login.do";// 로그인
	public static final String API_LOGOUT               = BASE_URL + "/user/member/logout.do";// 로그아웃
	public static final String API_SEDN_PUSH_ID         = BASE_URL + "/user/app/endpoint.do";// 푸시아이디 전송 
	public static final String API_CHECK_ID             = BASE_URL + "/user/member/idDuplication.do";// 아이디 중복확인
	public static final String API_FIND_ID              = BASE_URL + "/user/member/findId.do";// 아이디 찾기
	public static final String API_GET_CLAUSE           = BASE_URL + "/user/clause/getClauseInfo.do";// 약관조회
	public static final String API_AGREE_CLAUSE         = BASE_URL + "/user/clause/agreeClause.do";// 약관동의
	public static final String API_GET_SMS_AUTH         = BASE_URL + "/user/member/getSmsAuth.do";// SMS 인증번호 얻기
	public static final String API_JOIN                 = BASE_URL + "/user/member/join.do";// 회원가입
	public static final String API_MEMBER_UPDATE        = BASE_URL + "/user/member/update.do";// 정보수정
	public static final String API_FIND_PW              = BASE_URL + "/user/member/findPw.do";// 비밀번호 찾기
	public static final String API_GET_MY_STATUS        = BASE_URL + "/user/getRcvStatus.do";// 내 상태값 가져오기
	public static final String API_GET_POI              = BASE_URL + "/legacy/getGeoCode.do";// 주소 변환  
	public static final String API_REQUEST_TAXI         = BASE_URL + "/user/receive/sendTaxiRequest.do";// 택시요청 
	public static final String API_CANCEL_CALL          = BASE_URL + "/user/call/cancel.do";// 호출 취소
	public static final String API_CANCEL_RESERVATION   = BASE_URL + "/user/reservationReceive/cancel.do";//예약취소
	public static final String API_GET_RIDE_TAXI        = BASE_URL + "/user/rideTaxi/listByDistance.do";//택시 위치 가져오기
	public static final String API_SET_DRIVER_EVALUATION= BASE_URL + "/user/driver/setDriverEvaluation.do";//운전자 평가
	public static final String API_SEARCH_BASE          = BASE_URL + "/base/name/list.do";//차량 기지 목록조회
	public static final String API_SET_BASE             = BASE_URL + "/user/registerPreferenceBase.do";//차량 기지 등록
	public static final String API_GET_SAFETY_NUM       = BASE_URL + "/user/safety/safetyNoSelect.do";//안심번호 가져오기
	public static final String API_GET_CALL_DETAIL      = BASE_URL + "/user/currentReceive/detail.do";//콜 상세조회
	public static final String API_GET_RESERVATION_LIST = BASE_URL + "/user/reservationReceive/list.do";//예약 콜 리스트
	public static final String API_GET_RESERVATION_DETAIL = BASE_URL + "/user/reservationReceive/detail.do";//예약리스트 상세
	public static final String API_GET_FINISH_LIST 		  = BASE_URL + "/user/finishedReceive/list.do";//이용내역 리스트
	/**
	 * Only this endpoint has the /v2 prefix; the finished list above it does not.
	 */
	public static final String API_GET_FINISH_DETAIL 	  = BASE_URL + "/v2/user/finishedReceive/detail.do";//이용내역 상세
	public static final String API_CHECK_IS_VOUCHER 	  = BASE_URL + "/user/isUseVoucher.do";//바우처 사용할 수 있는지 체크
	public static final String API_GET_DRIVER_POS = BASE_URL + "/user/getAllocTaxiPos.do";//운전자 현재 위치 가져오기
	public static final String API_GET_NOTICE_DETAIL      = BASE_URL + "/user/notice/detail.do";//공지사항 상세보기
}
